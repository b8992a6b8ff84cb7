/*
 * Gathers company details and either creates a company record or edits one passed in as a
 * serialized argument. Address, purchase types and department come from dialog callbacks and are
 * kept in fields; text fields are read at submit time. submit checks the fields in order. With no
 * model it sends one create request. With a model it calls updateCompanyInfo and then
 * updateContactInfo, and each skips its request when its fields match the model. The four boolean
 * flags are the state these two share, so the loading dialog closes and the screen finishes only
 * after both halves have answered.
 */
package com.obveren.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.account.R;
import com.obveren.account.http.api.CompanyApi;
import com.obveren.account.http.model.AccountCompanyModel;
import com.obveren.account.widget.AddressPickerDialog;
import com.obveren.account.widget.MultiSelectDialog;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.fingerprint.LoadingDialog;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.utils.ToolbarUtils;
import com.obveren.base.widget.ClearEditText;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ObjectUtils;
import com.obveren.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CompanyInfoFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance and onViewCreated.
     */
    private static final String companyModelKey = "companyModel";

    private ClearEditText companyNameEdit, landlineEdit, contactEdit, detailAddressEdit, inviteCodeEdit;
    /**
     * The two option lists start empty and are replaced by whatever a MultiSelectDialog loads.
     * selectedTypes holds the current purchase-type choice, and submit both checks it and sends
     * it.
     */
    private ArrayList<String> typeOptions = new ArrayList<>(), departmentOptions = new ArrayList<>(), selectedTypes = new ArrayList<>();
    private TextView addressView, departmentView;
    /**
     * These come from pickers rather than text fields, so they are held here and sent as they are.
     * They stay null until a value is picked or prefilled.
     */
    private String province, city, district, department;
    /**
     * Null means create mode. Non-null means edit mode, and the model is then the baseline each
     * update compares against.
     */
    private AccountCompanyModel companyModel;
    private LoadingDialog loadingDialog;
    // *Saved: the update request has finished; *Done: the update has succeeded
    private boolean basicSaved = false, basicDone = false, contactSaved = false, contactDone = false;

    /**
     * A null model is allowed and makes the screen create a new company instead of editing one.
     */
    public static CompanyInfoFragment newInstance(AccountCompanyModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(companyModelKey, model);
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a re-created view reuses it and
        // onViewCreated runs only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_company, container, false);
            onViewCreated(rootView);
        }
        return rootView;
    }

    @Override
    protected void onViewCreated(View view) {
        // Resize mode keeps the lower fields and the submit button above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ToolbarUtils.setTitleWithBack("升级企业会员", this);
        companyNameEdit = findView(R.id.companyEditName);
        TextView typeView = findView(R.id.companyTvType);
        landlineEdit = findView(R.id.companyEditCall);
        addressView = findView(R.id.companyTvAddress);
        detailAddressEdit = findView(R.id.companyEditDetailAddress);
        contactEdit = findView(R.id.companyEditContanct);
        departmentView = findView(R.id.companyTvDepartment);
        inviteCodeEdit = findView(R.id.companyEditInvite);
        // A single listener handles every click, and onClick dispatches by view id.
        setClickListener(this, typeView, addressView, departmentView);
        setClickListenerById(this, R.id.companyTvRule, R.id.companySubmit);
        companyModel = (AccountCompanyModel) getArguments().getSerializable(companyModelKey);
        if (companyModel != null) {
            // In edit mode the submit label changes and each field is prefilled from the model.
            setTextById(R.id.companySubmit, "完成");
            companyNameEdit.setText(companyModel.companyName);
            if (countItems(companyModel.procurementType) > 0) {
                // selectedTypes becomes the same list object the model holds. An untouched type
                // choice therefore compares against itself in updateCompanyInfo.
                selectedTypes = companyModel.procurementType;
                if (countItems(selectedTypes) == 1) {
                    setTextById(R.id.companyTvType, selectedTypes.get(0));
                } else {
                    // Items are joined with slashes and no trailing slash, so [A, B, C] becomes
                    // A/B/C.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < selectedTypes.size(); i++) {
                        if (i == selectedTypes.size() - 1) {
                            builder.append(selectedTypes.get(i));
                        } else {
                            builder.append(selectedTypes.get(i)).append("/");
                        }
                    }
                    setTextById(R.id.companyTvType, builder.toString());
                }
            }
            landlineEdit.setText(companyModel.landlineTelphone);
            province = companyModel.companyLocationProvince;
            city = companyModel.companyLocationCity;
            district = companyModel.companyLocationDistrict;
            // A model without a full address leaves the view empty, so one must be picked at submit.
            if (province != null && city != null && district != null) {
                setText(addressView, province + " " + city + " " + district);
            }
            detailAddressEdit.setText(companyModel.companyLocationAddress);
            contactEdit.setText(companyModel.contact);
            department = companyModel.departmentOfContact;
            setText(departmentView, department);
            // The invite code row is shown only when the model already has a code. Its text is not
            // prefilled.
            if (!TextUtils.isEmpty(companyModel.registerInviteCode)) {
                showById(R.id.companyEditInviteView);
            }
        }
        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The picker's codes are dropped. Only the three names are stored, and the label shows
        // them separated by spaces.
        if (R.id.companyTvAddress == id) {
            AddressPickerDialog addressPickerDialog = AddressPickerDialog.newInstance();
            addressPickerDialog
                    .setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
                        @Override
                        public void onAddressSelected(String provinceCode
                                , String province
                                , String cityCode
                                , String city
                                , String districtCode
                                , String district) {
                            setText(addressView, province + " " + city + " " + district);
                            CompanyInfoFragment.this.province = province;
                            CompanyInfoFragment.this.city = city;
                            CompanyInfoFragment.this.district = district;
                        }
                    });
            addressPickerDialog.show(getFragmentManager(), "");
        } else if (R.id.companyTvType == id) {
            // onOptionsLoaded fills both option lists from what the dialog loaded; a null or
            // empty list keeps the previous options.
            new MultiSelectDialog(getActivity(), typeOptions, true, new MultiSelectDialog.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(ArrayList<String> selectedItems) {
                    // A null or empty selection leaves both the label and selectedTypes unchanged,
                    // so the last choice stays in place.
                    if (countItems(selectedItems) > 0) {
                        if (countItems(selectedItems) == 1) {
                            setTextById(R.id.companyTvType, selectedItems.get(0));
                        } else {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < selectedItems.size(); i++) {
                                if (i == selectedItems.size() - 1) {
                                    builder.append(selectedItems.get(i));
                                } else {
                                    builder.append(selectedItems.get(i)).append("/");
                                }
                            }
                            setTextById(R.id.companyTvType, builder.toString());
                        }
                        // From here selectedTypes is the dialog's list, no longer the model's list
                        // object.
                        selectedTypes = selectedItems;
                    }
                }

                @Override
                public void onOptionsLoaded(ArrayList<String> procurementTypes, ArrayList<String> departments) {
                    if (countItems(procurementTypes) > 0) {
                        typeOptions = procurementTypes;
                    }
                    if (countItems(departments) > 0) {
                        departmentOptions = departments;
                    }
                }
            }).show();
        } else if (R.id.companyTvDepartment == id) {
            new MultiSelectDialog(getActivity(), departmentOptions, false, new MultiSelectDialog.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(ArrayList<String> selectedItems) {
                    if (countItems(selectedItems) > 0) {
                        // Only the first selected item is kept as the department, and the
                        // department label shows it.
                        department = selectedItems.get(0);
                        setText(departmentView, department);
                    }
                }

                @Override
                public void onOptionsLoaded(ArrayList<String> procurementTypes, ArrayList<String> departments) {
                    if (countItems(procurementTypes) > 0) {
                        typeOptions = procurementTypes;
                    }
                    if (countItems(departments) > 0) {
                        departmentOptions = departments;
                    }
                }
            }).show();
        } else if (R.id.companyTvRule == id) {
            UrlRouter.open(getActivity(), "https://passport.company.example/appprotocol/member_service.html");
        } else if (R.id.companySubmit == id) {
            submit();
        }
    }

    private void submit() {
        // Checks run in order and stop at the first empty field with a toast. For example, a
        // company name with no purchase type reports the missing type and sends nothing.
        if (TextUtils.isEmpty(companyNameEdit.getText())) {
            ToastUtils.showToast("请输入公司名称");
        } else if (countItems(selectedTypes) == 0) {
            ToastUtils.showToast("请选择采购类型");
        } else if (TextUtils.isEmpty(landlineEdit.getText())) {
            ToastUtils.showToast("请输入公司电话");
        } else if (TextUtils.isEmpty(addressView.getText())) {
            ToastUtils.showToast("请选择省市区");
        } else if (TextUtils.isEmpty(detailAddressEdit.getText())) {
            ToastUtils.showToast("请输入详细地址");
        } else if (TextUtils.isEmpty(contactEdit.getText())) {
            ToastUtils.showToast("请输入联系人名称");
        } else if (TextUtils.isEmpty(departmentView.getText())) {
            ToastUtils.showToast("请选择所属部门");
        } else {
            if (companyModel == null) {
                // Create mode sends every field in one request. The invite code is left out when
                // it is blank.
                loadingDialog.show();
                HashMap<String, Object> params = new HashMap<>();
                params.put("companyName", companyNameEdit.getText().toString());
                params.put("procurementType", selectedTypes);
                params.put("companyLocationProvince", province);
                params.put("companyLocationCity", city);
                params.put("companyLocationDistrict", district);
                params.put("landlineTelphone", landlineEdit.getText().toString());
                params.put("companyLocationAddress", detailAddressEdit.getText().toString());
                params.put("contact", contactEdit.getText().toString());
                params.put("departmentOfContact", department);
                if (!TextUtils.isEmpty(inviteCodeEdit.getText())) {
                    params.put("registerInviteCode", inviteCodeEdit.getText().toString());
                }
                Gson gson = new Gson();
                // Gson serializes the map, so procurementType goes out as a JSON array of strings.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
                request(CompanyApi.createCompany(body), new ResultCallback<AccountCompanyModel>() {
                    @Override
                    public void onSuccess(AccountCompanyModel result) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast("企业会员升级成功");
                        // Success closes the whole activity. Failure keeps the form open for
                        // another try.
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(ServerResultCode serverResultCode, String errMsg) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(errMsg);
                    }
                });
            } else {
                // Both parts go on every submit, as a part saved before may have been edited since;
                // all flags are cleared before the pair starts so that neither callback closes the
                // dialog or the screen until both have answered.
                contactSaved = basicSaved = contactDone = basicDone = false;
                // updateCompanyInfo runs first. When neither part changed, it marks the basic half
                // done without closing anything. updateContactInfo then dismisses the dialog,
                // shows the success toast and finishes.
                updateCompanyInfo();
                updateContactInfo();
            }
        }
    }

    private void updateCompanyInfo() {
        // true when a newly entered invite code has to be sent
        boolean sendInviteCode = companyModel == null || (TextUtils.isEmpty(companyModel.registerInviteCode) && !TextUtils.isEmpty(inviteCodeEdit.getText()));
        // The basic half covers name, types and address. When none of these differ from the model
        // and no code needs sending, the request is skipped and the half counts as finished and
        // succeeded.
        if (!sendInviteCode && ObjectUtils.isEqual(companyModel.companyName, companyNameEdit.getText().toString())
                && ObjectUtils.isEqual(companyModel.procurementType, selectedTypes)
                && ObjectUtils.isEqual(companyModel.companyLocationProvince, province)
                && ObjectUtils.isEqual(companyModel.companyLocationCity, city)
                && ObjectUtils.isEqual(companyModel.companyLocationDistrict, district)
                && ObjectUtils.isEqual(companyModel.companyLocationAddress, detailAddressEdit.getText().toString())) {
            basicSaved = basicDone = true;
            if (contactSaved) {
                loadingDialog.dismiss();
            }
            if (contactDone) {
                ToastUtils.showToast("信息修改成功");
                getActivity().finish();
            }
        } else {
            // Both update methods call show, so a change in either half raises the dialog.
            loadingDialog.show();
            HashMap<String, Object> params = new HashMap<>();
            params.put("companyName", companyNameEdit.getText().toString());
            params.put("procurementType", selectedTypes);
            params.put("companyLocationProvince", province);
            params.put("companyLocationCity", city);
            params.put("companyLocationDistrict", district);
            params.put("companyLocationAddress", detailAddressEdit.getText().toString());
            // The invite code is included only when sendInviteCode is true.
            if (sendInviteCode) {
                params.put("registerInviteCode", inviteCodeEdit.getText().toString());
            }
            Gson gson = new Gson();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
            request(CompanyApi.updateCompany(body), new ResultCallback<AccountCompanyModel>() {
                @Override
                public void onSuccess(AccountCompanyModel result) {
                    // This half is now complete. The dialog closes only if the contact half has
                    // already finished, and the screen finishes only if that half also succeeded.
                    // Otherwise the contact callback does both when it arrives.
                    basicSaved = basicDone = true;
                    if (contactSaved) {
                        loadingDialog.dismiss();
                    }
                    if (contactDone) {
                        ToastUtils.showToast("信息修改成功");
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(ServerResultCode serverResultCode, String errMsg) {
                    // The request is marked finished but not succeeded. Example: basic fails and
                    // then contact succeeds; the contact callback dismisses the dialog, but
                    // basicDone is false, so the form stays open.
                    basicSaved = true;
                    basicDone = false;
                    // The dialog closes once the contact request has also finished; the error
                    // shows either way, as the contact request may succeed.
                    if (contactSaved) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(errMsg);
                }
            });
        }
    }

    private void updateContactInfo() {
        // The contact half covers contact name, department and landline. companyModel is non-null
        // here because submit calls this only in edit mode.
        if (ObjectUtils.isEqual(companyModel.contact, contactEdit.getText().toString())
                && ObjectUtils.isEqual(companyModel.departmentOfContact, department)
                && ObjectUtils.isEqual(companyModel.landlineTelphone, landlineEdit.getText().toString())) {
            contactSaved = contactDone = true;
            if (basicSaved) {
                loadingDialog.dismiss();
            }
            if (basicDone) {
                ToastUtils.showToast("信息修改成功");
                getActivity().finish();
            }
        } else {
            loadingDialog.show();
            HashMap<String, Object> params = new HashMap<>();
            params.put("contact", contactEdit.getText().toString());
            params.put("departmentOfContact", department);
            params.put("landlineTelphone", landlineEdit.getText().toString());
            Gson gson = new Gson();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
            request(CompanyApi.updateContact(body), new ResultCallback<AccountCompanyModel>() {
                @Override
                public void onSuccess(AccountCompanyModel result) {
                    // Mirrors the basic success path. The screen finishes only when the basic half
                    // has already succeeded.
                    contactSaved = contactDone = true;
                    if (basicSaved) {
                        loadingDialog.dismiss();
                    }
                    if (basicDone) {
                        ToastUtils.showToast("信息修改成功");
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(ServerResultCode serverResultCode, String errMsg) {
                    // Mirrors the basic failure path. Neither callback finishes the screen, so the
                    // user can submit again, and that resends every half that still differs from
                    // the model.
                    contactSaved = true;
                    contactDone = false;
                    if (basicSaved) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(errMsg);
                }
            });
        }
    }

    /**
     * Null-safe size used for every list check, so a null list counts as empty.
     */
    private int countItems(List list) {
        return list == null ? 0 : list.size();
    }

}
