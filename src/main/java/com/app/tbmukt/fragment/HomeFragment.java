/*
 * Builds the home dashboard view, picking its content from the login type read from shared
 * preferences. Service-provider users get four summary figures, a table button and a bar chart.
 * Everyone else gets a two-column grid of options, and individual users also see a patient card
 * read from Realm. The grid adapter calls back into onClickHomeItem through IDashboard, which
 * turns the tapped item's id into an activity, a browser view or an in-process toast. All setup
 * happens inside onCreateView, so the chart field or the grid fields are populated only after the
 * view is created, and only one of the two for a given login type.
 */
package com.app.tbmukt.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.about.AboutTBActivity;
import com.app.tbmukt.activities.about.AdvertisingActivity;
import com.app.tbmukt.activities.about.ContactUSActivity;
import com.app.tbmukt.activities.about.JoinUsActivity;
import com.app.tbmukt.activities.about.TBSymptomsActivity;
import com.app.tbmukt.activities.about.UsefulLinksActivity;
import com.app.tbmukt.activities.facility.FacilityActivity;
import com.app.tbmukt.activities.form.FormActivity;
import com.app.tbmukt.adapter.DashboardRecyclerviewAdapter;
import com.app.tbmukt.bean.ItemBean;
import com.app.tbmukt.component.SpacesGridItemDecoration;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.enums.FormEnumId;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.report.activity.AshaTableActivity;
import com.app.tbmukt.report.activity.DistrictTableActivity;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.IDashboard;
import com.app.tbmukt.util.LabelFormatter;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements IDashboard so that the grid adapter can report taps back to onClickHomeItem.
 */
public class HomeFragment extends Fragment implements IDashboard {
    private RecyclerView mRecyclearview;
    private RecyclerView.Adapter mAdapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled each time the grid is built
     * rather than replaced.
     */
    private ArrayList<ItemBean> data = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;

    /**
     * Assigned only for service-provider logins and stays null for every other type.
     */
    private BarChart chartRisk;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout serves every login type; its sections are then shown or hidden according to
        // the type.
        View rootView = inflater.inflate(R.layout.activity_main_n, container, false);
        String type = SharePrefUtil.getUserLoginType(getActivity());


        // Both banner views open AdvertisingActivity and differ only in the image constant passed
        // under CAPTURED_IMAGE_NAME. CLEAR_TOP brings an existing AdvertisingActivity forward and
        // removes the activities above it.
        rootView.findViewById(R.id.tvB_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                Intent intent = new Intent(getActivity(), AdvertisingActivity.class);
                intent.putExtra(Constants.CAPTURED_IMAGE_NAME, Constants.BANNER_IMAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.tvB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                Intent intent = new Intent(getActivity(), AdvertisingActivity.class);
                intent.putExtra(Constants.CAPTURED_IMAGE_NAME, Constants.ADVERTISING);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Service providers get the summary section and chart but no grid, while chemist-report
        // users and all other types get the grid. For example, an Individual login hides
        // card_view, shows llPatient filled from Realm, then builds the grid.
        if (LoginTypeEnum.ServiceProvider.equalsName(type)) {
            rootView.findViewById(R.id.llServiceProvider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.llSkipLogin).setVisibility(View.GONE);

            createASHARisk(rootView);
        } else if (LoginTypeEnum.ChemistReport.equalsName(type)) {
            rootView.findViewById(R.id.llServiceProvider).setVisibility(View.GONE);
            rootView.findViewById(R.id.llSkipLogin).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.card_view).setVisibility(View.GONE);
            setRecyclerView(rootView);
        } else {
            rootView.findViewById(R.id.llServiceProvider).setVisibility(View.GONE);
            rootView.findViewById(R.id.llSkipLogin).setVisibility(View.VISIBLE);

            if (LoginTypeEnum.Individual.equalsName(type)) {
                rootView.findViewById(R.id.card_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.llPatient).setVisibility(View.VISIBLE);
                setPatientDetails(rootView);
            }
            // Runs for Individual logins and for every other type that is neither service provider
            // nor chemist report.
            setRecyclerView(rootView);
        }
        return rootView;
    }

    private void setRecyclerView(View rootView) {
        mRecyclearview = (RecyclerView) rootView.findViewById(R.id.gridRecycler_view);
        mRecyclearview.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclearview.setLayoutManager(gridLayoutManager);
        // The decoration is given the same span count of 2 as the layout manager above.
        mRecyclearview.addItemDecoration(new SpacesGridItemDecoration(2, 30, false));
        mRecyclearview.setItemAnimator(new DefaultItemAnimator());
        // Clearing first keeps items from doubling when the view is recreated while this fragment
        // instance, and so this field, survives.
        data.clear();
        data.addAll(Utility.getStatusFilterList(getActivity()));
        // Passing this as the callback routes item taps to onClickHomeItem.
        mAdapter = new DashboardRecyclerviewAdapter(data, getActivity(), this);
        mRecyclearview.setAdapter(mAdapter);
    }

    private void setPatientDetails(View rootView) {
        // The stored aadhar id takes precedence, and the nikshay id is used only when the first is
        // not a valid string. If neither is valid, patientList stays null and the card keeps its
        // layout defaults.
        String aadharId = SharePrefUtil.getIndividualAAdharId(getActivity());
        String nikshayId = SharePrefUtil.getIndividualNikshayId(getActivity());
        // The Realm instance must be closed on every path, hence the outer finally. All reads of
        // the patient happen inside it, because Realm objects cannot be used after their Realm is
        // closed.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmPatient> patientList = null;
            try {
                if (Utility.isValidString(aadharId)) {
                    patientList = realm.where(RealmPatient.class).equalTo("aadharId", aadharId).findAll();
                } else if (Utility.isValidString(nikshayId)) {
                    patientList = realm.where(RealmPatient.class).equalTo("nikshayId", nikshayId).findAll();
                }
                if (patientList != null && patientList.size() > 0) {
                    // When several records share the id, only the first match is shown.
                    RealmPatient patient = patientList.get(0);
                    if (patient != null) {
                        ((TextView) rootView.findViewById(R.id.tvName)).setText(patient.getName());
                        ((TextView) rootView.findViewById(R.id.tvID)).setText(getString(R.string.unique_id) + " :" + patient.getNikshayId());

                        String age = patient.getAge() + "";
                        if (Utility.isValidString(age)) {
                            rootView.findViewById(R.id.tvAge).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tvAge)).setText(patient.getAge() + " Yrs");
                        } else {
                            rootView.findViewById(R.id.tvAge).setVisibility(View.GONE);
                        }
                        ((TextView) rootView.findViewById(R.id.tvGender)).setText(patient.getGender());

                        // Only the last four digits are set, and only when at least four exist.
                        String adhar = patient.getAadharId();
                        // For a 12-character id ending in 9012, the text becomes eight asterisks
                        // followed by 9012. The view is set to GONE on the next line in either
                        // case.
                        if (adhar != null && adhar.length() >= 4) {
                            ((TextView) rootView.findViewById(R.id.tvAd)).setText("Aadhaar ID: ********" + adhar.substring(adhar.length() - 4));
                        }
                        ((TextView) rootView.findViewById(R.id.tvAd)).setVisibility(View.GONE);
                        String mobile = patient.getMobile();
                        ((TextView) rootView.findViewById(R.id.tvPhone)).setText(mobile);
                        // The village name is looked up from the village id twice. The district
                        // view keeps its layout text when the name is not a valid string.
                        if (Utility.isValidString(patient.getVillageName(patient.getVillageId()))) {
                            ((TextView) rootView.findViewById(R.id.tvDistrict)).setText(patient.getVillageName(patient.getVillageId()));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while reading or binding goes to Utility.catchException and can leave
                // the card partly filled; the finally still closes the Realm.
                Utility.catchException(e);
            }
        } finally {
            realm.close();
        }
    }

    @Override
    public void onClickHomeItem(ItemBean itemBean) {
        // The host activity is used both to build the intents and to start them.
        Context context = getActivity();
        // A null item does nothing, not even the toast.
        if (itemBean != null) {
            Intent intent = null;
            String id = itemBean.getId();
            // Ids are compared as strings with each constant's position, so the item id must be
            // the exact digit string; for example, "8" selects GReport.
            if (HomeOptionsEnum.symptoms.equalsPos(id)) {
                intent = new Intent(context, TBSymptomsActivity.class);
            } else if (HomeOptionsEnum.facilicties.equalsPos(id)) {
                intent = new Intent(context, FacilityActivity.class);
            } else if (HomeOptionsEnum.about.equalsPos(id)) {
                intent = new Intent(context, AboutTBActivity.class);
            } else if (HomeOptionsEnum.joinUs.equalsPos(id)) {
                intent = new Intent(context, JoinUsActivity.class);
            } else if (HomeOptionsEnum.contactUs.equalsPos(id)) {
                intent = new Intent(context, ContactUSActivity.class);
            } else if (HomeOptionsEnum.links.equalsPos(id)) {
                intent = new Intent(context, UsefulLinksActivity.class);
            } else if (HomeOptionsEnum.patients.equalsPos(id)) {
                // Reports has no screen here; falls through to the in-process message
            } else if (HomeOptionsEnum.GReport.equalsPos(id)) {
                // The grievance and chemist options share FormActivity and both carry the stored
                // ids; only the formId extra tells them apart.
                intent = new Intent(context, FormActivity.class).putExtra("aadharId", SharePrefUtil.getIndividualAAdharId(getActivity()))
                        .putExtra("nikshayId", SharePrefUtil.getIndividualNikshayId(getActivity())).putExtra("formId", FormEnumId.GR.toString());
            } else if (HomeOptionsEnum.ChemistForm.equalsPos(id)) {
                intent = new Intent(context, FormActivity.class).putExtra("aadharId", SharePrefUtil.getIndividualAAdharId(getActivity()))
                        .putExtra("nikshayId", SharePrefUtil.getIndividualNikshayId(getActivity())).putExtra("formId", FormEnumId.CHEM_R.toString());

            } else if (HomeOptionsEnum.Pfms.equalsPos(id)) {
                // Opens the page in whatever app handles ACTION_VIEW for this URI.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pfms.nic.in/static/NewLayoutCommonContent.aspx?RequestPagename=static/KnowYourPayment_new.aspx"));
            }
            // Any id that matched nothing leaves intent null and produces the in-process toast,
            // and so does the Reports option.
            if (intent != null) {
                // setFlags replaces any flags already on the intent, and this applies to the
                // browser intent too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                Utility.showToastMessage(getActivity(), getString(R.string.inprocess));
            }
        }
    }

    /**
     * Renders head as a first line in bold at 1.7 times the base size, with description below it
     * at normal size in white; for example, "1000" sits above the screening label.
     */
    private void setTextDesc(String head, String description, TextView textView) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(head);
        str1.setSpan(new RelativeSizeSpan(1.7f), 0, str1.length(), 0);
        // Span to make text bold
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), 0);

        sb.append(str1);
        sb.append("\n");
        SpannableString str2 = new SpannableString(description);
        str2.setSpan(new RelativeSizeSpan(1f), 0, str2.length(), 0);
        str2.setSpan(new StyleSpan(Typeface.NORMAL), 0, str2.length(), 0);
        str2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str2.length(), 0);
        sb.append(str2);
        textView.setText(sb);
    }

    /**
     * Fills the four summary tiles with fixed counts, wires the table button and configures the
     * chart. Nothing in this method reads stored data.
     */
    private void createASHARisk(View rootView) {

        int screening = 1000;
        int vendorPending = 40;
        int vendorVisit = 70;
        int drTestDone = 80;
        setTextDesc(String.valueOf(screening), getString(R.string.num_of_screnneing), (TextView) rootView.findViewById(R.id.tvDrVisit));
        setTextDesc(String.valueOf(drTestDone), getString(R.string.mucus_sample_collected), (TextView) rootView.findViewById(R.id.tvDrPending));
        setTextDesc(String.valueOf(vendorVisit), getString(R.string.send_to_dmc), (TextView) rootView.findViewById(R.id.tvVendorVisit));
        setTextDesc(String.valueOf(vendorPending), getString(R.string.index_cases), (TextView) rootView.findViewById(R.id.tvVendorPending));

        // Users whose access value satisfies AccessUpToDesignation.BLOCK.equalsName go to
        // AshaTableActivity. Any other value goes to DistrictTableActivity.
        rootView.findViewById(R.id.tvRiskAshaTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                Intent intent = new Intent(getActivity(), DistrictTableActivity.class);
                String accessUpTo = SharePrefUtil.getUserAccessUpto(getActivity());
                if (AccessUpToDesignation.BLOCK.equalsName(accessUpTo)) {
                    intent = new Intent(getActivity(), AshaTableActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        chartRisk = (BarChart) rootView.findViewById(R.id.chart_risk_asha);
        chartRisk.getDescription().setEnabled(false);
        chartRisk.setMotionEventSplittingEnabled(true);

        // With touch disabled, the chart ignores zoom, drag and highlight gestures.
        chartRisk.setTouchEnabled(false);

        // Arrays.asList returns a fixed-size list, which Collections.reverse can still reorder
        // because it only swaps elements. The reversed list supplies the x-axis labels.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.header_list_chart));
        Collections.reverse(list);
        setAxis(chartRisk, list);
        BarData barData = addDistrictRiskAshaBarData();
        if (barData != null) {
            chartRisk.setData(barData);
        }

        chartRisk.setDrawBarShadow(false);
        // Bars animate along both axes over 1000 ms each, and invalidate forces a redraw with the
        // new data.
        chartRisk.animateXY(1000, 1000);
        chartRisk.invalidate();

    }

    /**
     * Granularity 1 keeps labels on whole x values, which match the entry positions 0 to 3 built
     * in addDistrictRiskAshaBarData. One label is requested for each string in axisList.
     */
    private void setAxis(BarChart chart, List<String> axisList) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(axisList.size());
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new LabelFormatter(axisList));
        xAxis.setDrawLabels(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Adds headroom of 15 percent of the axis range above the tallest bar. The minimum of 1
        // makes the axis start at 1 rather than 0.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(1f);
        // Only the left axis is drawn, and the legend is hidden.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }


    /**
     * Builds one data set of four bars at x 0 to 3, with heights 20, 30, 60 and 20.
     */
    private BarData addDistrictRiskAshaBarData() {
        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        // If anything in the try throws, this empty BarData is what gets returned, so the result
        // is never null.
        BarData data = new BarData(dataSets);
        try {
            ArrayList<BarEntry> values = new ArrayList<BarEntry>();
            values.add(new BarEntry(0, 20f));
            values.add(new BarEntry(1, 30f));
            values.add(new BarEntry(2, 60f));
            values.add(new BarEntry(3, 20f));
            BarDataSet ds = new BarDataSet(values, "");
            // Colors come from the anm_colors array, and getColor falls back to 0 for an entry
            // that is not a color. recycle releases the TypedArray once it has been read.
            TypedArray colorArray = getActivity().getResources().obtainTypedArray(R.array.anm_colors);
            int[] colors = new int[colorArray.length()];
            for (int i = 0; i < colorArray.length(); i++) {
                colors[i] = colorArray.getColor(i, 0);
            }
            colorArray.recycle();

            data = new BarData(ds);
            // With several colors, the data set assigns them to bars in turn and starts again from
            // the first color if there are fewer colors than bars.
            ds.setColors(colors);
            dataSets.add(ds);
            // Value labels above the bars are shown with a percent sign added.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(10f);
            // Because x positions are one apart, a width of 0.90 leaves a gap of 0.10 between
            // neighbouring bars.
            data.setBarWidth(0.90f);
        } catch (Exception e) {
            Utility.catchException(e);
        }
        return data;
    }

}
