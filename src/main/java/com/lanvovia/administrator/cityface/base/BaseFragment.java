package com.lanvovia.administrator.cityface.base;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments. Each fragment calls the hooks itself from onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void initData();

    protected abstract void findViewById(View view);

    protected abstract void initUI();

    protected abstract void setListener();
}
