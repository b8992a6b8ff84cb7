/*
 * Shows a checkable list and, on OK, returns the checked strings to the listener. The options are
 * copied into a list owned by the dialog, which also backs the adapter, so a server load refills
 * it in place. In multi-select mode that list is filled with procurement types, otherwise with
 * departments, and both loaded lists go to onOptionsLoaded first. The request is disposed when the
 * dialog stops.
 */
package com.obveren.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obveren.account.R;
import com.obveren.account.http.api.CompanyApi;
import com.obveren.account.http.model.CompanyEnumModel;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.RxHelper;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ToastUtils;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * 企业会员的选项对话框: multiSelect true picks procurement types (several), false a department (one).
 * With no options given it loads both lists from CompanyApi.getCompanyType() and hands them to the
 * listener, so the caller keeps them for the next time.
 */
public class MultiSelectDialog extends Dialog {

    public interface OnSelectionChangedListener {
        /** the items the user confirmed */
        void onSelectionChanged(ArrayList<String> selectedItems);

        /** the options loaded: procurement types, departments */
        void onOptionsLoaded(ArrayList<String> procurementTypes, ArrayList<String> departments);
    }

    private final boolean multiSelect;
    private final OnSelectionChangedListener listener;
    /**
     * An owned copy: this dialog does not change the caller's list, and the adapter shows this
     * same instance.
     */
    private final ArrayList<String> options = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private Disposable loading;

    public MultiSelectDialog(Context context, ArrayList<String> options, boolean multiSelect, OnSelectionChangedListener listener) {
        super(context);
        if (options != null) {
            this.options.addAll(options);
        }
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_dialog_multi_select);
        listView = findViewById(R.id.accountMultiSelectList);
        // Choice mode and row layout both follow multiSelect, so single mode shows radio rows and
        // keeps at most one item checked.
        listView.setChoiceMode(multiSelect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(getContext(), multiSelect ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, options);
        listView.setAdapter(adapter);
        findViewById(R.id.accountMultiSelectOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                // Positions map straight to options because the adapter is backed by that list.
                // Example: options [A, B, C] with positions 0 and 2 checked yields [A, C].
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < options.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        selected.add(options.get(i));
                    }
                }
                // Called even with nothing checked, which gives an empty list.
                listener.onSelectionChanged(selected);
                dismiss();
            }
        });
        // Only a dialog built without options loads them; options that were given are shown as
        // they are.
        if (options.isEmpty()) {
            load();
        }
    }

    private void load() {
        loading = RxHelper.subscribe(CompanyApi.getCompanyType(), new ResultCallback<CompanyEnumModel>() {
            @Override
            public void onSuccess(CompanyEnumModel model) {
                if (model == null || model.enumOptions == null) {
                    return;
                }
                // Reported before the dialog's own list is refilled, even when the list for this
                // mode is null.
                listener.onOptionsLoaded(model.enumOptions.procurementTypes, model.enumOptions.departmentOfContacts);
                ArrayList<String> loaded = multiSelect ? model.enumOptions.procurementTypes : model.enumOptions.departmentOfContacts;
                if (loaded != null) {
                    options.clear();
                    options.addAll(loaded);
                    // The adapter holds options itself, so notifying is enough.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ServerResultCode code, String message) {
                ToastUtils.show(message);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping drops the pending request, so a dialog closed before the reply gets no
        // callbacks.
        if (loading != null) {
            loading.dispose();
        }
    }
}
