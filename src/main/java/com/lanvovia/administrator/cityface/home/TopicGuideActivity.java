/*
 * Shows a topic guide screen whose single button opens TopicCreateActivity.
 */
package com.lanvovia.administrator.cityface.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;

public class TopicGuideActivity extends BaseActivity {

	private Button btncreattopic;

	@Override
	protected void findViewById() {
		setContentView(R.layout.activity_topic_guide);
		// setContentView has to come first so that the button lookup in initialize finds the
		// button in this layout.
		initialize();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void setListener() {
         btncreattopic.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 	// Finishing the guide after starting the create screen means going back from the
			 	// create screen skips the guide.
			 	baseStartActivity(new Intent(TopicGuideActivity.this,TopicCreateActivity.class));
			 	TopicGuideActivity.this.finish();
		 }
	 });
	}

 	private void initialize() {
		 btncreattopic=(Button)findViewById(R.id.btn_creat_topic);
	 }
}
