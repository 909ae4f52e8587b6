/*
 * Backs a ListView of department names, where each row has a delete area that reports its row
 * position to a listener. The list is held in a static field, so every instance shares the last
 * list passed to updateAdapter, and that call has to come before the list view asks for its count.
 * Rows reuse inflated views through a ViewHolder kept in the view's tag.
 */
package com.example.wushiqiu.zeiotapplication.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.Department;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
    private static List<Department> groupNames;//显示的界面的所有数据
    private Context mContext;
    private OnDeleteClickListener mListener;

    public MyGroupAdapter(Context mContext) {
        this.mContext=mContext;
    }

    /**
     * The caller's list is stored as is, so later changes to it show up here.
     */
    public void updateAdapter(List<Department> departments){
        groupNames=departments;
    }

    public void setOnDeleteClickedListener(OnDeleteClickListener listener){
        this.mListener=listener;
    }

    @Override
    public int getCount() {
        return groupNames.size();
    }

    @Override
    public Object getItem(int i) {
        return groupNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, so a row's id changes when rows above it are removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder=new ViewHolder();
            view= View.inflate(mContext, R.layout.listview_item_group,null);
            holder.ll_delete= (LinearLayout) view.findViewById(R.id.ll_delete);
            holder.tv_groupName= (TextView) view.findViewById(R.id.tv_groupName);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        /**赋值**/
        holder.tv_groupName.setText(groupNames.get(position).getDepartName());
        /**设置删除的点击事件**/
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new listener is set on each bind, so a click reports the position this view
                // shows now. setOnDeleteClickedListener must have been called before any click.
                mListener.onDeleteClicked(position);
            }
        });
        return view;
    }


    private static class ViewHolder{
        LinearLayout ll_delete;
        TextView tv_groupName;
    }

    public interface OnDeleteClickListener{
        void onDeleteClicked(int position);
    }
}
