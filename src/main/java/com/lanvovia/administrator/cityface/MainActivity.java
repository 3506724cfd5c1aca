package com.lanvovia.administrator.cityface;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.find.FindFragment;
import com.lanvovia.administrator.cityface.home.HomeFragment;
import com.lanvovia.administrator.cityface.message.MessageFragment;
import com.lanvovia.administrator.cityface.presonl.PersonalFragment;
import com.lanvovia.administrator.cityface.ui.DialogLogin;

/**
 * 主界面: the four tabs 首页, 发现, 消息, 我的. All four fragments are added once, each in its own
 * page, and the pages of the other tabs are made invisible, so each keeps its list and scroll
 * position, and a tab not yet shown still makes its first load (its pull-to-refresh needs a layout).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fragments use it as their Context, and other screens toast with it, so it is set before
     * the fragments are created and never cleared.
     */
    public static MainActivity instance;
    public DialogLogin mDialog;

    private static final String[] TAGS = {"home", "find", "message", "personal"};
    private static final int[] PAGES = {R.id.fl_home, R.id.fl_find, R.id.fl_message, R.id.fl_personal};
    private TextView[] tabs = new TextView[4];
    private TextView tv_home_num, tv_new_num;

    @Override
    protected void initData() {
        instance = this;
        mDialog = new DialogLogin(this);
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_main);
        tabs[0] = (TextView) findViewById(R.id.tv_tab_home);
        tabs[1] = (TextView) findViewById(R.id.tv_tab_find);
        tabs[2] = (TextView) findViewById(R.id.tv_tab_message);
        tabs[3] = (TextView) findViewById(R.id.tv_tab_personal);
        tv_home_num = (TextView) findViewById(R.id.tv_home_num);
        tv_new_num = (TextView) findViewById(R.id.tv_new_num);
    }

    @Override
    protected void initUI() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < 4; i++) {
            // After a restart the system has already brought the fragments back under their tags.
            if (manager.findFragmentByTag(TAGS[i]) == null) {
                transaction.add(PAGES[i], newFragment(i), TAGS[i]);
            }
        }
        transaction.commit();
        selectTab(0);
    }

    @Override
    protected void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new FindFragment();
            case 2:
                return new MessageFragment();
            default:
                return new PersonalFragment();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 4; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < 4; i++) {
            findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.text_yellow : R.color.text_grey));
        }
    }

    /**
     * 首页角标: the count of the top row, from the home topic search.
     */
    public void setHomeNum(int num) {
        setNum(tv_home_num, num);
    }

    /**
     * 消息角标: the total of unread notifications.
     */
    public void setNewNum(int num) {
        setNum(tv_new_num, num);
    }

    private void setNum(TextView badge, int num) {
        badge.setText(String.valueOf(num));
        badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }
}
