/*
 * Rows of the remembered accounts: the user id, else the guest id, the selected row in another
 * colour, and a delete control per row.
 */
package com.galmera.gameplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrizo.sdk.R;
import com.galmera.gameplus.callback.DeleteQuickLoginCallback;
import com.galmera.gameplus.impl.object.LoginInfoModel;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.login.LoginData;
import com.galmera.gameplus.utils.ColorHelper;

/**
 * Binds each remembered account in QuickLoginModel's list to one row. The list is read live on
 * every call, so removing an entry and then refreshing the list view drops its row.
 */
public class QuickLoginAdapter extends BaseAdapter {

    private final Context context;
    private final QuickLoginModel quickLoginModel;
    private final DeleteQuickLoginCallback deleteCallback;
    /**
     * Index of the highlighted row, starting at the first. setSelectPosition only stores it, so
     * rows take the new colour when the list view next binds them.
     */
    private int selectPosition = 0;

    public QuickLoginAdapter(Context context, QuickLoginModel quickLoginModel, DeleteQuickLoginCallback deleteCallback) {
        this.context = context;
        this.quickLoginModel = quickLoginModel;
        this.deleteCallback = deleteCallback;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        return quickLoginModel.getQuickArray().size();
    }

    @Override
    public Object getItem(int position) {
        return quickLoginModel.getQuickArray().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view offers one, otherwise inflates the row layout
        // without attaching it to the parent.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.gl_item_quick_login, parent, false);
        LoginInfoModel info = quickLoginModel.getQuickArray().get(position);
        TextView account = view.findViewById(R.id.tv_account);
        // Shows the user id, falling back to the guest id when the user id is empty.
        account.setText(LoginData.id(info));
        account.setTextColor(ColorHelper.getColor(context, position == selectPosition ? R.color.gl_selected_text : R.color.gl_normal_text));
        // A fresh listener is set on every bind, so a recycled row reports its current position
        // rather than the one it showed before.
        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCallback.onClick(position);
            }
        });
        return view;
    }
}
