/*
 * Feeds a RecyclerView of equipment rows, either grouped by department with a title on the first
 * row of each group, or as one flat list. The grouped constructor joins each id's list from the
 * map into currentBeans, in id order. indexs records the row where each group begins, and
 * onBindViewHolder compares the row position with those boundaries to show the department title
 * and tag the item view with one of the three stick constants. flag is fixed by the constructor
 * that is used, and it picks the mode for binding and for updateList.
 */
package com.example.wushiqiu.zeiotapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;

    private List<String> mIds;
    private List<String> mDepartments;//对应的部门
    private Map<String,ArrayList<EquipmentBean>> beans;//每一个id对应的结果集
    private List<EquipmentBean> currentBeans;//当前的结果集
    /**
     * Row positions where each group starts, plus the total row count as a last entry;
     * indexs.get(i) pairs with mDepartments.get(i).
     */
    private List<Integer> indexs;

    private int flag=0;//1---表示按部门分组并带标题View,2则是具体的设备View


    /**
     * Tags put on an item view in grouped mode: the first row, a row that starts a later group,
     * and a row inside a group.
     */
    public static final int FIRST_STICK_VIEW = 1;
    public static final int HAS_STICK_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;


    /**
     * Grouped mode: the map, the ids and the departments are copied. Every id must have a list in
     * the map, since addAll of a null list throws. Department i is shown as the title of id i's
     * group.
     */
    public MainAdapter(Context mContext, Map<String,ArrayList<EquipmentBean>> beans,List<String> ids,List<String> departments) {
        this.flag=1;
        this.beans=new HashMap<>();
        this.currentBeans=new ArrayList<>();
        this.mIds=new ArrayList<>();
        this.mDepartments=new ArrayList<>();
        this.mContext = mContext;
        this.beans.putAll(beans);
        this.mIds.addAll(ids);
        this.mDepartments.addAll(departments);
        for(int i=0;i<mIds.size();i++){
            this.currentBeans.addAll(this.beans.get(mIds.get(i)));
        }
        mInflater=LayoutInflater.from(mContext);
    }
    /**
     * Flat mode keeps only the row list, so mIds, beans and indexs stay null and no title is ever
     * shown.
     */
    public MainAdapter(Context mContext, List<EquipmentBean> equipments) {
        this.flag=2;
        this.currentBeans=new ArrayList<>();
        this.mDepartments=new ArrayList<>();
        this.mContext = mContext;
        this.currentBeans.addAll(equipments);
        mInflater=LayoutInflater.from(mContext);
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_main, parent, false);
        MainViewHolder viewHolder = new MainViewHolder(view);
        // Boundaries are rebuilt from the list sizes each time a holder is created; for lists of 3
        // and 2 rows, indexs becomes [0, 3, 5].
        if(flag==1){
            indexs=new ArrayList<>();
            int index=0;
            indexs.add(0);
            for(int i=0;i<this.mIds.size();i++){//i表示部门的序号
                index+=this.beans.get(mIds.get(i)).size();
                indexs.add(index);//表示下一个部门的标题所在的item位置
            }
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        String titleName;
        holder.tv_name.setText(currentBeans.get(position).getEquipmentName());
        holder.tv_temp.setText(currentBeans.get(position).getTemp());
        holder.tv_red_circle.setVisibility(currentBeans.get(position).isRedCircle()?View.VISIBLE:View.GONE);

        if(!TextUtils.isEmpty(currentBeans.get(position).getEquipmentIconName())){
            ImageLoader.getInstance().displayImage(currentBeans.get(position).getEquipmentIconName(), holder.iv_icon);
        }
        // In flat mode the tag stays the position; in grouped mode it is overwritten below with a
        // stick constant.
        holder.itemView.setTag(position);
        holder.itemView.setContentDescription(titleName=null);

        // Both branches set the colours, because a reused holder would otherwise keep the previous
        // row's colours.
        if(!TextUtils.isEmpty(currentBeans.get(position).getSbbjys()) && currentBeans.get(position).getSbbjys().equals("Red")){
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_gray_text));
            holder.tv_temp.setTextColor(mContext.getResources().getColor(R.color.color_gray_text));
        }else {
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_black_text));
            holder.tv_temp.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        }
        if(this.flag==1){
            if(mIds.size()>0){
                // Hidden first so that a reused holder does not keep an old title.
                holder.tv_title.setVisibility(View.GONE);
                // The loop stops at the first boundary that matches, so that boundary decides the
                // tag; a row that matches none is tagged NONE_STICKY_VIEW.
                for(int i=0;i<indexs.size();i++){
                    // With [0, 3, 5], row 0 gets FIRST_STICK_VIEW and its inline title stays
                    // hidden, row 3 shows department 1 and gets HAS_STICK_VIEW, and row 4 gets
                    // NONE_STICKY_VIEW. The last entry equals the row count, so no row matches it.
                    if(indexs.get(i)==position){
                        holder.tv_title.setVisibility(View.VISIBLE);
                        titleName = mDepartments.get(i);
                        holder.tv_title.setText(titleName);
                        if(position==0){
                            holder.itemView.setTag(FIRST_STICK_VIEW);
                            holder.tv_title.setVisibility(View.GONE);
                        }else {
                            holder.itemView.setTag(HAS_STICK_VIEW);
                        }
                        break;
                    }else{
                        holder.itemView.setTag(NONE_STICKY_VIEW);
                    }
                }
            }
        }else {
            holder.tv_title.setVisibility(View.GONE);
        }

        holder.itemView.setContentDescription(currentBeans.get(position).getDepartmentName());
    }


    @Override
    public int getItemCount() {
        return currentBeans.size();
    }


    /**
     * Replaces the map. In grouped mode the rows and the group boundaries are rebuilt from it in
     * mIds order, as the constructor and onCreateViewHolder build them.
     */
    public void updateList(Map<String,ArrayList<EquipmentBean>> list){
        // The map is stored without a copy. In flat mode this only redraws, and the rows stay as
        // they were.
        beans=list;
        if(flag==1){
            currentBeans=new ArrayList<>();
            indexs=new ArrayList<>();
            indexs.add(0);
            for(int i=0;i<mIds.size();i++){
                currentBeans.addAll(beans.get(mIds.get(i)));
                indexs.add(currentBeans.size());
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces the rows only; the map and the group boundaries are left unchanged.
     */
    public void updateAllRecord(List<EquipmentBean> lists){
        currentBeans=new ArrayList<>();
        currentBeans.addAll(lists);
        notifyDataSetChanged();
    }




    public class MainViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_temp;
        public TextView tv_red_circle;
        public TextView tv_title;


        public MainViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_temp=(TextView) itemView.findViewById(R.id.tv_temp);
            tv_red_circle = (TextView) itemView.findViewById(R.id.tv_red_circle);
            tv_title= (TextView) itemView.findViewById(R.id.tv_sticky_header_view);
        }
    }

}
