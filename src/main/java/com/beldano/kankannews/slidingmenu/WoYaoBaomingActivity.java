/*
 * On each send the form is read, name and then contact are checked, the sign-up is posted through
 * NewsService.postSignUp on the thread handling the click, and a success or failure toast is
 * shown. Fields are trimmed first, so input that is only spaces counts as empty.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.beldano.kankannews.jsondata.NewsService;

/**
 * Sign-up form: name and contact are required, the rest is posted as typed.
 */
public class WoYaoBaomingActivity extends Activity {
	EditText name, age, contact, skill, topic;
	RadioButton gender_left;
	Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woyaobaoming);
		name = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		contact = (EditText) findViewById(R.id.contact);
		skill = (EditText) findViewById(R.id.skill);
		topic = (EditText) findViewById(R.id.topic);
		gender_left = (RadioButton) findViewById(R.id.gender_left);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strName = name.getText().toString().trim();
				String strContact = contact.getText().toString().trim();
				// Name is checked first, so with both fields empty only the name toast appears.
				if (TextUtils.isEmpty(strName)) {
					Toast.makeText(WoYaoBaomingActivity.this, "请输入姓名...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(strContact)) {
					Toast.makeText(WoYaoBaomingActivity.this, "请输入联系方式...", Toast.LENGTH_SHORT).show();
					return;
				}
				// A checked gender_left sends one value and anything else sends the other, so an
				// unselected group counts as the second value.
				String gender = gender_left.isChecked() ? "男" : "女";
				boolean ok = false;
				try {
					ok = NewsService.postSignUp(strName, age.getText().toString().trim(), gender,
							strContact, skill.getText().toString().trim(), topic.getText().toString().trim());
				} catch (Exception e) {
					// An exception leaves ok false, so a network failure and a server answer of
					// false show the same failure toast.
					e.printStackTrace();
				}
				Toast.makeText(WoYaoBaomingActivity.this, ok ? "报名成功！" : "报名失败，请检查网络...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
