/*
 * Shows three cascading lists and reports the chosen province, city and district codes and names
 * to the listener before dismissing. The province and city fields hold the current selection, and
 * picking a higher level clears the levels below it. Loading first shows the list kept in a
 * serialized file, if any, then asks the server with the stored tag, and replaces both the file
 * and the tag when a full list comes back.
 */
package com.obveren.account.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obveren.account.R;
import com.obveren.account.http.api.AreaApi;
import com.obveren.account.http.model.AreaListModel;
import com.obveren.account.http.model.CityListModel;
import com.obveren.account.http.model.DistrictModel;
import com.obveren.account.http.model.ProvinceListModel;
import com.obveren.base.common.config.AppConfig;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.RxHelper;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * 省市区选择: three lists, a province shows its cities, a city its districts, a district ends the
 * pick. The area list comes from AreaApi.getProvinceList(eTag) and is kept in a file with its eTag in
 * AppConfig's area tag; while the tag is current the server answers only the tag and the kept list is shown.
 */
public class AddressPickerDialog extends DialogFragment {

    /**
     * Name of the file in the app's files directory that holds the serialized AreaListModel.
     */
    private static final String AREA_FILE = "account_area_list";

    public interface OnAddressSelectedListener {
        void onAddressSelected(String provinceCode, String province, String cityCode, String city, String districtCode, String district);
    }

    private OnAddressSelectedListener listener;
    private ArrayAdapter<String> provinceAdapter, cityAdapter, districtAdapter;
    /**
     * Starts empty and is replaced by show(); click positions index into it, so it must match what
     * the province adapter shows.
     */
    private List<ProvinceListModel> provinces = new ArrayList<>();
    private ProvinceListModel province;
    private CityListModel city;
    private Disposable loading;

    public static AddressPickerDialog newInstance() {
        return new AddressPickerDialog();
    }

    public AddressPickerDialog setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.account_dialog_address_picker, container, false);
        provinceAdapter = list(view, R.id.accountAddressProvince, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                province = provinces.get(position);
                // Clearing city and the district column keeps a district list from the previous
                // province from being tapped.
                city = null;
                fill(cityAdapter, names(province.cities));
                fill(districtAdapter, new ArrayList<String>());
            }
        });
        cityAdapter = list(view, R.id.accountAddressCity, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // province is set here, because the city column is only filled after a province
                // click.
                city = province.cities.get(position);
                fill(districtAdapter, names(city.districts));
            }
        });
        districtAdapter = list(view, R.id.accountAddressDistrict, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DistrictModel district = city.districts.get(position);
                if (listener != null) {
                    listener.onAddressSelected(province.code, province.name, city.code, city.name, district.code, district.name);
                }
                // Dismisses even without a listener, so a district click always ends the pick.
                dismiss();
            }
        });
        load();
        return view;
    }

    private ArrayAdapter<String> list(View root, int id, AdapterView.OnItemClickListener onClick) {
        ListView listView = root.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onClick);
        return adapter;
    }

    private static void fill(ArrayAdapter<String> adapter, List<String> items) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes any of the three model kinds; anything that is not a province or a city is cast as a
     * district. A null list yields an empty one, so a province with no cities shows an empty city
     * column.
     */
    private static List<String> names(List<?> nodes) {
        List<String> names = new ArrayList<>();
        if (nodes != null) {
            for (Object n : nodes) {
                names.add(n instanceof ProvinceListModel ? ((ProvinceListModel) n).name
                        : n instanceof CityListModel ? ((CityListModel) n).name : ((DistrictModel) n).name);
            }
        }
        return names;
    }

    private void show(List<ProvinceListModel> list) {
        // A null list becomes an empty one, so later get(position) and names() calls always see a
        // list.
        provinces = list == null ? new ArrayList<ProvinceListModel>() : list;
        fill(provinceAdapter, names(provinces));
    }

    private void load() {
        // The application context is used so the callback's file write does not depend on this
        // fragment still being attached.
        final Context context = getActivity().getApplicationContext();
        final AreaListModel kept = read(context);
        if (kept != null) {
            show(kept.provinces);
        }
        // without a kept list the tag is of no use: ask for the whole list
        String eTag = kept == null ? "" : AppConfig.getAreaTag();
        loading = RxHelper.subscribe(AreaApi.getProvinceList(eTag), new ResultCallback<AreaListModel>() {
            @Override
            public void onSuccess(AreaListModel model) {
                // A reply without provinces, the tag-only answer when the kept list is current,
                // leaves the file, the tag and the shown list as they are.
                if (model != null && model.provinces != null) {
                    write(context, model);
                    AppConfig.setAreaTag(model.eTag);
                    show(model.provinces);
                }
            }

            @Override
            public void onFailure(ServerResultCode code, String message) {
                // When a kept list is already shown, the failure stays silent; only an empty
                // dialog gets a toast.
                if (kept == null) {
                    ToastUtils.show(message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the callback from filling the adapters of a destroyed view.
        if (loading != null) {
            loading.dispose();
        }
    }

    /**
     * Returns null when there is no file or it cannot be read or cast; load() then asks for the
     * whole list.
     */
    private static AreaListModel read(Context context) {
        File file = new File(context.getFilesDir(), AREA_FILE);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (AreaListModel) in.readObject();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    private static void write(Context context, AreaListModel model) {
        // Failures are reported and otherwise ignored; the dialog keeps showing the fetched list.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), AREA_FILE)))) {
            out.writeObject(model);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
