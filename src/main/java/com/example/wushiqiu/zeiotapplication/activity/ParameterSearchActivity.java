/*
 * Lets the user narrow a list of equipment beans received from the caller by a name keyword, tick
 * or untick entries, and return the updated selection. initData reads the full list (currentBeans)
 * and the ticked indices into it (positions) from the intent. On every edit, the text watcher
 * rebuilds myBeans, the filtered subset, and myPositions, the ticked indices within that subset.
 * Item clicks update both index sets, so positions stays in terms of currentBeans. The header
 * button returns positions only while its label shows the confirm text, which the watcher sets
 * whenever the keyword is non-empty.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @功能描述：该页面为创建分组界面时查询参数的页面,在这里面设置你想要的参数
 */
public class ParameterSearchActivity extends Activity implements View.OnClickListener {

    /**
     * These keys are used only for the returned result; initData reads its extras with
     * AddCustomGroupActivity's keys.
     */
    public static final String BEANS = "com.wushiqiu.beans";
    public static final String POSITIONS = "com.wushiqiu.positions";
    private EditText et_groupName;
    private ListView listview_group;
    private TextView tv_cancle;
    private LinearLayout ll_cancle;
    /**
     * Indices into myBeans that show as ticked; the text watcher replaces this set with a new one
     * on every keyword change.
     */
    private Set<Integer> myPositions;
    private List<EquipmentBean> myBeans;
    /**
     * Indices into currentBeans; this selection is received from the caller, survives keyword
     * changes, and is what gets returned.
     */
    private Set<Integer> positions;
    private List<EquipmentBean> currentBeans;
    private List<EquipmentBean> chosenBeans;

    private MyAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because Android refuses window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_parameter);
        // initView must run before initEvent, because initEvent attaches listeners to the views it
        // finds.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        ll_cancle.setOnClickListener(this);

        et_groupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // With an empty keyword, the list is bound to a new empty myBeans, so no rows
                // show, and the label reverts to cancel, so the button closes without a result.
                if (TextUtils.isEmpty(et_groupName.getText().toString().trim())) {
                    tv_cancle.setText("取消");
                       myBeans = new ArrayList<EquipmentBean>();
                    myPositions = new HashSet<Integer>();
                    listview_group.setAdapter(mAdapter);
                } else {
                    tv_cancle.setText("确认");
                    myBeans = new ArrayList<EquipmentBean>();
                    myPositions = new HashSet<Integer>();

                    String keyword= et_groupName.getText().toString().trim();
                    // Example: currentBeans [A, B, C], positions {2}, and a keyword matching B and
                    // C give myBeans [B, C]; index 2 is C, found at myBeans index 1, so
                    // myPositions becomes {1}.
                    for(int j=0;j<currentBeans.size();j++){
                        if(currentBeans.get(j).getEquipmentName().contains(keyword)){
                            myBeans.add(currentBeans.get(j));
                            if(positions.contains(j)){
                                myPositions.add(myBeans.indexOf(currentBeans.get(j)));
                            }
                        }
                    }
                    // Setting the adapter again makes the list redraw from the new myBeans and
                    // myPositions.
                    listview_group.setAdapter(mAdapter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listview_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_parameter=(TextView)view.findViewById(R.id.tv_parmeterName);
                CheckBox mCheckBox=(CheckBox) view.findViewById(R.id.cb_selected);
                boolean state=false;
                // The row's current tick decides which way to toggle, and both index sets are
                // updated. Matching uses ==, so every currentBeans slot that holds the same object
                // is toggled. Example: clicking unticked row 1 of [B, C] adds 1 to myPositions and
                // 2 to positions.
                if(mCheckBox.isChecked()){
                     state=false;
                    // Set has only remove(Object), so position is boxed and removed as a value,
                    // not used as an index.
                    myPositions.remove(position);
                    for(int i=0;i<currentBeans.size();i++){
                        if(currentBeans.get(i)==myBeans.get(position)){
                            positions.remove(i);
                        }
                    }
                }else{
                    state=true;
                    myPositions.add(position);
                    for(int i=0;i<currentBeans.size();i++){
                        if(currentBeans.get(i)==myBeans.get(position)){
                            positions.add(i);
                        }
                    }
                }
                // Setting the checkbox here updates the visible row; getView restores the tick
                // from myPositions whenever the row is redrawn.
                mCheckBox.setChecked(state);
            }
        });
    }

    private void initData() {
        mAdapter = new MyAdapter();
        // The unchecked casts rely on the caller having put a List of EquipmentBean and a Set of
        // Integer under these keys.
        currentBeans = (List) getIntent().getSerializableExtra(AddCustomGroupActivity.BEANS);
        positions = (Set) getIntent().getSerializableExtra(AddCustomGroupActivity.POSITIONS);
    }


    private void initView() {
        et_groupName = (EditText) findViewById(R.id.et_groupName);
        listview_group = (ListView) findViewById(R.id.listview_group);
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancle:
                // The label text is the only state that tells confirm from cancel.
                if (!TextUtils.isEmpty(tv_cancle.getText().toString().trim()) && tv_cancle.getText().toString().trim().equals("确认")) {
                    Intent intent = new Intent();
                    // The whole-list set is returned, so ticks made under earlier keywords are
                    // kept.
                    intent.putExtra(POSITIONS, (Serializable) positions);
                    setResult(AddCustomGroupTooActivity.COUNT_CHANGE, intent);
                    Toast.makeText(ParameterSearchActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!TextUtils.isEmpty(tv_cancle.getText().toString().trim()) && tv_cancle.getText().toString().trim().equals("取消")) {
                    // Finishing without setResult gives the caller Activity.RESULT_CANCELED.
                    finish();
                }
                break;
        }
    }


    /**
     * Reads the myBeans and myPositions fields directly, so it always shows the lists the text
     * watcher built last.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return myBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The holder caches a new row's child views so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(ParameterSearchActivity.this, R.layout.listview_item_group_selected, null);
                viewHolder = new ViewHolder();
                viewHolder.cb_box = (CheckBox) convertView.findViewById(R.id.cb_selected);
                viewHolder.ll_checkbox = (LinearLayout) convertView.findViewById(R.id.ll_checkbox);
                viewHolder.tv_parmeterName = (TextView) convertView.findViewById(R.id.tv_parmeterName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_parmeterName.setText(myBeans.get(position).getEquipmentName());
            // Recomputed on every bind, because a recycled row still carries the previous row's
            // tick.
            viewHolder.cb_box.setChecked(myPositions.contains(position));
            return convertView;
        }
    }

    public static class ViewHolder {
        CheckBox cb_box;

        LinearLayout ll_checkbox;

        TextView tv_parmeterName;

    }
}
