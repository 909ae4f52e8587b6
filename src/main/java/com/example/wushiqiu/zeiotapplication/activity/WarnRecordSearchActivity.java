/*
 * Filters the warning records handed in by the caller, matching on equipment name, and returns the
 * matches. initData copies the list from the Fragment2.BEANS extra. Tapping commit collects each
 * record whose equipment name contains the trimmed search text into indexWarns. If anything
 * matched, it returns result code 2 with the text and the matches; otherwise it shows a toast and
 * stays open.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WarnRecordSearchActivity extends Activity implements View.OnClickListener {
    private TextView et_indexnames;
    private TextView tv_commit;
    List<WarnBean> mWarns;
    List<WarnBean> indexWarns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warn_record_search);
        initView();
        initData();
        initEvent();

    }

    private void initData() {
        mWarns = new ArrayList<>();
        // The BEANS extra must be present, since addAll on a null list throws.
        mWarns.addAll((List<WarnBean>) getIntent().getSerializableExtra(Fragment2.BEANS));
        indexWarns = new ArrayList<>();
    }

    private void initEvent() {
        tv_commit.setOnClickListener(this);
    }

    private void initView() {

        et_indexnames = (TextView) findViewById(R.id.et_indexnames);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                // Empty text matches every record, because contains("") is always true.
                String index = et_indexnames.getText().toString().trim();
                for (int i = 0; i < mWarns.size(); i++) {
                    if (mWarns.get(i).getEquipmentName().contains(index)) {
                        indexWarns.add(mWarns.get(i));
                    }
                }
                if (indexWarns.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("com.wushiqiu.warn.record.search", index);
                    // The cast chooses the Serializable overload of putExtra; the caller reads the
                    // list back under the same key.
                    intent.putExtra(Fragment2.BEANS, (Serializable) indexWarns);
                    // Result code 2 tells the caller that matches were found.
                    setResult(2, intent);
                    finish();
                } else {
                    Toast.makeText(this, "无符合条件数据", Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

}
