/*
 * Shows warning records as rows of department and equipment name and reports the position of a
 * tapped row to an onItemClickedListener. The list is copied from the constructor argument and can
 * be swapped with updateWarnBeans. The listener must be registered through
 * setOnItemClickedListener before any row is tapped.
 */
package com.example.wushiqiu.zeiotapplication.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;

import java.util.ArrayList;
import java.util.List;

public class WarnAdapter2 extends RecyclerView.Adapter<WarnAdapter2.MainViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;

    private List<WarnBean> warnBeans;
    private List<Drawable> drawableList=new ArrayList<>();

    private int flag;
    private List<Integer> indexs;
    private onItemClickedListener mListener;


    public WarnAdapter2(Context mContext, List<WarnBean> equipments) {
        this.mContext = mContext;
        mInflater=LayoutInflater.from(mContext);
        this.warnBeans=new ArrayList<>();
        this.warnBeans.addAll(equipments);
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_warn2, parent, false);
        MainViewHolder viewHolder = new MainViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        holder.tv_department.setText(warnBeans.get(position).getDepartmentName());
        holder.tv_val.setText(warnBeans.get(position).getEquipmentName());
        // Set again on every bind, so a recycled holder reports the position it currently shows.
        holder.ll_all.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mListener.onItemClicked(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return warnBeans.size();
    }

    /**
     * A fresh copy replaces the list; rows already on screen keep their old text until the adapter
     * is notified of the change.
     */
    public void updateWarnBeans(List<WarnBean> equipments){
        warnBeans=new ArrayList<>();
        this.warnBeans.addAll(equipments);
    }


    /**
     * Holds the department and equipment text views and the row's clickable container, found once
     * per inflated row.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_department;
        private TextView tv_val;
        private LinearLayout ll_all;


        public MainViewHolder(View itemView) {
            super(itemView);
            tv_department = (TextView) itemView.findViewById(R.id.tv_department);
            tv_val= (TextView) itemView.findViewById(R.id.tv_val);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
        }
    }

    public interface onItemClickedListener{
        void onItemClicked(int position);
    }

    public void setOnItemClickedListener(onItemClickedListener listener){
        this.mListener=listener;
    }
}
