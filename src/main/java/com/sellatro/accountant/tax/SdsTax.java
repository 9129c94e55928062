/*
 * Loads and displays enterprise income tax return forms for a declaration period the user picks:
 * the A form, made of a main table and three schedules, or the B form, shown as one scrolling
 * list. On creation the saved period list is read from preferences, the last period is selected,
 * and charge() loads the form whose type code is mapped to that period. Type A runs four requests
 * one after another: each handler parses its JSON into its own list and then starts the next
 * request, and the last handler chooses which list to show from the checked radio button. Type B
 * needs a single request. Every row is a HashMap whose "getType" entry picks its layout in
 * SdsAdapter, and the adapter also reads the activity's current getType field, so that field must
 * match the list on screen.
 */
package com.sellatro.accountant.tax;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 企业所得税界面
 */
public class SdsTax extends BaseActivity implements View.OnClickListener{
    /**
     * Holds this activity. The inner handlers, the popup and the adapter use it to build dialogs
     * and toasts and to read string resources.
     */
    private Context context;	//上下文引用
    /**
     * Preference file "userInfo". It is read once, in getInitialData, to get the saved list of
     * declaration periods.
     */
    private SharedPreferences sp;//本地参数保存
    /**
     * One inflater is shared by the period popup and by SdsAdapter.getView, which inflates a fresh
     * layout for every row.
     */
    private LayoutInflater inflater;//填充器
    private PopupWindow pop;//弹窗
    /**
     * A single dialog serves a whole load. getSdsAMain or getSdsB shows it once, and it is then
     * passed to every sendRequest call in that load.
     */
    private ProgressDialog progressDialog;//进度条

    private Button sdsBack; //返回按钮
    /**
     * This label also holds state. Its text is sent as "sbRemark" in every request, so it must
     * show the chosen period before any load starts.
     */
    private TextView sdsMonth; //申报期限
    /**
     * Header row above the list. The type A table switch hides it only for schedule two, and the B
     * branch of charge forces it visible.
     */
    private LinearLayout title; //列表头部
    private TextView sdsjbbqje; //本期金额
    private TextView type;	//申报表类型
    private TextView formName;	//报表名称
    /**
     * Only shown for type A. The checked button decides which of the four A lists the adapter
     * displays, both on a switch and when a load finishes.
     */
    private RadioGroup sdsRadioGroup;	//类别
    private RadioButton main;       //企业所得税申报表及附表（A类）
    private RadioButton fb1;      //附表一：不征税收入和税基类减免应纳税所得额明细表
    private RadioButton fb2;      //附表二：固定资产加速折旧（扣除）明细表
    private RadioButton fb3;      //附表三：减免所得税额明细表
    private ListView sdsList;   //项目列表
    private SdsAdapter sdsAdapter; //项目适配器

    /**
     * Index into taxPeriod of the selected period. getInitialData starts it at the last entry, the
     * picker opens on it, and it changes only when the user confirms a different value.
     */
    private int location = 0;	//获取税费滚轮当前数据
    /**
     * Maps each period label to its type code from preferences. If two entries share a label, the
     * later entry's code wins, while taxPeriod keeps both labels.
     */
    private HashMap<String, String> taxPeriod_type = new HashMap<String, String>();//用来存放taxPeriod对应的申报类型
    /**
     * Rows of the A main table: section headers (getType 0), numbered lines (2) and one footer
     * (3). getSdsAMain's handler appends them and charge empties them before each reload.
     */
    private ArrayList<HashMap<String, Object>> sdsjbA = new ArrayList<HashMap<String,Object>>();//数据层（A类）-主表
    /**
     * Numbered rows of schedule one. They are appended only by getSdsAFb1's handler, so charge
     * must clear the list before a reload.
     */
    private ArrayList<HashMap<String, Object>> sdsjbAfb1= new ArrayList<HashMap<String,Object>>();//数据层（A类）-附表一：不征税收入和税基类减免应纳税所得额明细表
    /**
     * Rows of schedule two, using the wide type 4 layout. getSdsAFb2's handler fills all thirteen
     * at once.
     */
    private ArrayList<HashMap<String, Object>> sdsjbAfb2= new ArrayList<HashMap<String,Object>>();//数据层（A类）-附表二：固定资产加速折旧（扣除）明细表
    /**
     * Numbered rows of schedule three. They are appended by getSdsAFb3's handler, whose success
     * ends the A chain.
     */
    private ArrayList<HashMap<String, Object>> sdsjbAfb3= new ArrayList<HashMap<String,Object>>();//数据层（A类）-附表三：减免所得税额明细表
    /**
     * Rows of the B form: headers of type 0 and 1, 21 numbered lines and a footer. getSdsB fills
     * them and charge clears them.
     */
    private ArrayList<HashMap<String, Object>> sdsjbB = new ArrayList<HashMap<String,Object>>();//数据层（B类）

    /**
     * Current form type. Exactly "A" takes the A branch in charge and the A footer layout in the
     * adapter; "B" hides the current-period column. getInitialData overwrites the default before
     * the first load.
     */
    private String getType = "A";
    /**
     * Period labels in the order they are stored in preferences. They also serve as the picker's
     * displayed values, so picker index and array index are the same.
     */
    private String[] taxPeriod;     //存放申报期限以便选择显示
    /**
     * Text put in the type label when an A form is loaded.
     */
    private final String AName = "企业所得税（A类）";
    /**
     * Text put in the type label for every non-A load.
     */
    private final String BName = "企业所得税（B类）";
    /**
     * 布局程序入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the view lookups in init, which need the inflated views.
        setContentView(R.layout.sdsjb);
        super.onCreate(savedInstanceState);
        // init must run first because getInitialData writes into sdsMonth and reads sp. charge
        // runs last because it reads getType set by getInitialData and sends sdsMonth's text to
        // the server.
        init();
        getInitialData();//数据初始化
        initEvent();
        charge();
    }
    /**
     * 一系列赋值
     */
    private void init(){
        context = SdsTax.this;
        progressDialog = new ProgressDialog(context);
        // Back cannot dismiss the dialog, so it stays until the request code passed to sendRequest
        // deals with it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.sjjz));
        // Same preference file that holds the "sdsPeriod" array read in getInitialData.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
        sdsBack = (Button) findViewById(R.id.sdsBack);
        sdsMonth = (TextView) findViewById(R.id.sdsMonth);
        title = (LinearLayout) findViewById(R.id.title);
        sdsjbbqje =  (TextView) findViewById(R.id.sdsjbbqje);
        type = (TextView) findViewById(R.id.type);
        formName = (TextView) findViewById(R.id.formName);
        sdsRadioGroup = (RadioGroup) findViewById(R.id.sdsRadioGroup);
        main = (RadioButton) findViewById(R.id.main);
        fb1 = (RadioButton) findViewById(R.id.fb1);
        fb2 = (RadioButton) findViewById(R.id.fb2);
        fb3 = (RadioButton) findViewById(R.id.fb3);
        sdsList = (ListView) findViewById(R.id.sdsList);
        // The adapter gets an empty list before it is attached, because getCount calls list.size()
        // and the ListView may ask for it at once.
        sdsAdapter = new SdsAdapter();
        sdsAdapter.setList(new ArrayList<HashMap<String, Object>>());
        sdsList.setAdapter(sdsAdapter);
    }
    /**
     * 数据初始化
     */
    private void getInitialData(){
        // With nothing saved the default "[]" gives an empty array. Each element must carry
        // "remark" and "gsnsrgm".
        String getTaxPeriod = sp.getString("sdsPeriod", "[]");
        try {
            // A parse error or a missing key jumps to the catch. Any slots of taxPeriod not
            // reached by then stay null.
            JSONArray jsonArray = new JSONArray(getTaxPeriod);
            taxPeriod = new String[jsonArray.length()];
            for(int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String period = jsonObject.getString("remark");
                String type = jsonObject.getString("gsnsrgm");
                // The label is both the map key and the text shown in the picker and in sdsMonth.
                taxPeriod_type.put(period, type);
                taxPeriod[i] = period;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Selects the last saved period. At least one period must be saved: with none, location
        // becomes -1 and the indexing below cannot succeed.
        location = taxPeriod.length - 1;
        // The chosen period's type decides which branch charge takes. For example, a last entry
        // whose code is "A" loads the four-part A form.
        getType = taxPeriod_type.get(taxPeriod[location]);
        // charge sends this text as sbRemark, so it has to be set before charge runs.
        sdsMonth.setText(taxPeriod[location]);
    }

    /**
     * 根据不同申报类型显示不同的key值及赋值方法
     */
    private void charge(){
        // The adapter is pointed at a fresh empty list first, so rows of the previous period
        // disappear while the new requests are still running.
        sdsAdapter.setList(new ArrayList<HashMap<String, Object>>());
        sdsAdapter.notifyDataSetChanged();
        // Only the exact string "A" takes the A branch. Any other code is loaded and shown as a B
        // form.
        if(getType.equals("A")){
            type.setText(AName);
            formName.setVisibility(View.VISIBLE);
            sdsRadioGroup.setVisibility(View.VISIBLE);
            sdsjbbqje.setVisibility(View.VISIBLE);
            // The handlers only append, so the four A lists are cleared first. Without this,
            // reloading a period would add a second copy of every row.
            sdsjbA.clear();
            sdsjbAfb1.clear();
            sdsjbAfb2.clear();
            sdsjbAfb3.clear();
            // Starts the four-request chain. Rows appear only when the fourth handler calls
            // showDataA, or when the user switches tables in between.
            getSdsAMain();
        }
        else{
            type.setText(BName);
            formName.setVisibility(View.GONE);
            sdsRadioGroup.setVisibility(View.GONE);
            // The header row is forced visible because an earlier A view of schedule two may have
            // hidden it.
            title.setVisibility(View.VISIBLE);
            sdsjbbqje.setVisibility(View.GONE);
            // Cleared for the same reason as the A lists: getSdsB's handler only appends.
            sdsjbB.clear();
            getSdsB();
        }
    }
    /**
     * 一些按钮的监听
     */
    private void initEvent(){
        // The same onClick serves the back button and the period label.
        sdsBack.setOnClickListener(this);
        sdsMonth.setOnClickListener(this);
        // Switching tables only swaps which list the adapter shows; nothing is fetched again. A
        // switch made during a load shows whatever that list holds so far.
        sdsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.main:
                        // The main table hides the form-name line, and the schedules show their
                        // own titles instead.
                        sdsAdapter.setList(sdsjbA);
                        formName.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                        sdsAdapter.notifyDataSetChanged();
                        break;
                    case R.id.fb1:
                        // Schedule one uses the same numbered-line layout as the main table, so
                        // the header row stays visible.
                        sdsAdapter.setList(sdsjbAfb1);
                        formName.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        formName.setText("不征税收入和税基类减免应纳税所得额明细表");
                        sdsAdapter.notifyDataSetChanged();
                        break;
                    case R.id.fb2:
                        // Schedule two rows use the wide type 4 layout, whose columns do not match
                        // the header row, so the header is hidden.
                        sdsAdapter.setList(sdsjbAfb2);
                        formName.setVisibility(View.VISIBLE);
                        formName.setText("固定资产加速折旧(扣除)明细表");
                        title.setVisibility(View.GONE);
                        sdsAdapter.notifyDataSetChanged();
                        break;
                    case R.id.fb3:
                        // Schedule three, like schedule one, keeps the header row.
                        sdsAdapter.setList(sdsjbAfb3);
                        formName.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        formName.setText("减免所得税额明细表");
                        sdsAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdsBack:
                // The back button just closes the activity. Loaded data is not kept anywhere else.
                finish();
                break;
            case R.id.sdsMonth:
                //获取申报期限
                if(Post.flag){
                    // The window is dimmed to 0.6 alpha before showing. The popup's dismiss
                    // listener sets it back to 1.0.
                    backGroundChange(0.6f);
                    getTaxPeriod().showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                Post.disabledView1(Post.flag);
                break;
        }
    }

    /**
     * 申报期限显示
     */
    private PopupWindow getTaxPeriod(){
        // A new popup and picker are built on every tap. The pop field is not used for this.
        View view = inflater.inflate(R.layout.taxperiod, null);
        // Full width, with the height wrapping the picker and its buttons, and shown at the bottom
        // of the screen by onClick.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it, which then runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup, cancel, confirm or an outside touch, passes
                // through here, so the dim is always undone.
                backGroundChange(1.0f);
            }
        });
        Button taxPeriodCancel = (Button) view.findViewById(R.id.taxPeriodCancel);
        Button taxPeriodSure = (Button) view.findViewById(R.id.taxPeriodSure);
        final NumberPicker taxPeriodPicker = (NumberPicker) view.findViewById(R.id.taxPeriodPicker);
        //设置NumberPicker不能被弹出的软键盘所弹出
        taxPeriodPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range 0 to length-1 matches taxPeriod's indexes, so getValue can index taxPeriod
        // directly. For example, three saved periods give values 0, 1 and 2, and the picker opens
        // on 2 the first time.
        taxPeriodPicker.setDisplayedValues(taxPeriod);
        taxPeriodPicker.setMaxValue(taxPeriod.length - 1);
        taxPeriodPicker.setMinValue(0);
        // Opens on the period that is currently loaded, not always on the last one.
        taxPeriodPicker.setValue(location);
        taxPeriodCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        taxPeriodSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha through the listener, before any
                // reload starts.
                popupWindow.dismiss();
                // Confirming the period already shown does nothing, so no requests are sent again.
                if(location != taxPeriodPicker.getValue()){
                    location = taxPeriodPicker.getValue();
                    // The label is updated before charge because every request reads sbRemark from
                    // it. The type is looked up again because periods can differ in form type.
                    sdsMonth.setText(taxPeriod[location]);
                    getType = taxPeriod_type.get(taxPeriod[location]);
                    charge();
                }
            }
        });
        return popupWindow;
    }

    /**
     * A类下显示数据
     */
    private void showDataA(){
        // Called only at the end of the A chain. It repeats the table-switch logic of initEvent
        // for whichever button is checked. If no button is checked, the adapter keeps the empty
        // list set by charge.
        if(main.isChecked()){
            formName.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            sdsAdapter.setList(sdsjbA);
            sdsAdapter.notifyDataSetChanged();
        }
        else if(fb1.isChecked()){
            formName.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            formName.setText("不征税收入和税基类减免应纳税所得额明细表");
            sdsAdapter.setList(sdsjbAfb1);
            sdsAdapter.notifyDataSetChanged();
        }
        else if(fb2.isChecked()){
            sdsAdapter.setList(sdsjbAfb2);
            formName.setVisibility(View.VISIBLE);
            formName.setText("固定资产加速折旧(扣除)明细表");
            title.setVisibility(View.GONE);
            sdsAdapter.notifyDataSetChanged();
        }
        else if(fb3.isChecked()){
            formName.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            formName.setText("减免所得税额明细表");
            sdsAdapter.setList(sdsjbAfb3);
            sdsAdapter.notifyDataSetChanged();
        }
    }

    /********************************************本期申报 * A * 主表********************************************/
    /**
     *	@function 向服务器请求数据：申报表，获取成功解析数据，返回本期申报=》种类A;
     */
    private void getSdsAMain(){
        // The dialog is shown once here for the whole four-request chain.
        progressDialog.show();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                // Section headers of the main table, inserted as type 0 rows at fixed server
                // indexes below.
                String [] title1 = new String[4];
                title1[0] = "一、按照实际利润额预缴";
                title1[1] = "二、按照上一纳税年度应纳税所得额平均额预缴";
                title1[2] = "三、按照税务机关确定的其他方法预缴";
                title1[3] = "总分机构纳税人";
                try {
                    // The response is a JSON array of line objects, each read for "hmc", "bqje"
                    // and "ljje". The first one also carries "sbbDto" for the footer.
                    JSONArray jsonArray = new JSONArray(result);
                    HashMap<String, Object> titleMap = null;//title的填充
                    for(int i = 0;i < jsonArray.length();i ++){
                        if(i == 0){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title1[0]);
                            sdsjbA.add(titleMap);
                        }
                        if(i == 15){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title1[1]);
                            sdsjbA.add(titleMap);
                        }
                        if(i == 20){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title1[2]);
                            sdsjbA.add(titleMap);
                        }
                        if(i == 21){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title1[3]);
                            sdsjbA.add(titleMap);
                        }
                        if(i == 8){
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("getType", 2);
                            map.put("getSdsjbhc", (i + 1) + "");
                            map.put("getSdsjbxm", "税率（25%）");
                            map.put("getSdsjbbqje", "- -");
                            map.put("getSdsjbljje", "- -");
                            sdsjbA.add(map);
                        }
                        if(i == 17){
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("getType", 2);
                            map.put("getSdsjbhc", (i + 2) + "");
                            map.put("getSdsjbxm", "税率（25%）");
                            map.put("getSdsjbbqje", "- -");
                            map.put("getSdsjbljje", "- -");
                            sdsjbA.add(map);
                        }
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String hmc = jsonObject.getString("hmc");
                        String bqje = jsonObject.getString("bqje");
                        String ljje = jsonObject.getString("ljje");
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("getType", 2);
                        if(i < 8)
                            map.put("getSdsjbhc", (i + 1) + "");
                        else if(i < 17){
                            map.put("getSdsjbhc", (i + 2) + "");
                        }
                        else{
                            map.put("getSdsjbhc", (i + 3) + "");
                        }
                        map.put("getSdsjbxm", hmc);
                        if(i != 10 && i != 12 && i != 14 && i!= 15){
                            map.put("getSdsjbbqje", bqje);
                        }
                        else{
                            map.put("getSdsjbbqje", "- -");
                        }
                        map.put("getSdsjbljje", ljje);
                        sdsjbA.add(map);
                    }
                    // The footer comes from the first line's "sbbDto". The array must hold at
                    // least one line, otherwise this call throws and the chain stops.
                    JSONObject getjsonObject = jsonArray.getJSONObject(0);
                    String sbbDto = getjsonObject.getString("sbbDto");
                    // sbbDto is read with getString and parsed again, so its footer fields come
                    // from that nested text.
                    JSONObject sbbDtObject = new JSONObject(sbbDto);
                    String sfsyxwqy = sbbDtObject.getString("sfsyxwqy");
                    String kjzg = sbbDtObject.getString("kjzg");
                    String tbrq = sbbDtObject.getString("tbrq");
                    // All three date fields go through timeToDate before display; the other footer
                    // fields are shown as received.
                    String getTbrq = timeToDate(tbrq);
                    String jbrxm = sbbDtObject.getString("jbrxm");
                    String jbrzyzjhm = sbbDtObject.getString("jbrzyzjhm");
                    String dlsbrq = sbbDtObject.getString("dlsbrq");
                    String getDlsbrq = timeToDate(dlsbrq);
                    String slr = sbbDtObject.getString("slr");
                    String slrq = sbbDtObject.getString("slrq");
                    String getSlrq = timeToDate(slrq);
                    // Footer row, type 3. Its keys must match those read in the adapter's A footer
                    // branch.
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("getType", 3);
                    map2.put("getXwqybz", sfsyxwqy);
                    map2.put("getKjzg", kjzg);
                    map2.put("getTbrq", getTbrq);
                    map2.put("getJbr", jbrxm);
                    map2.put("getJbrzyzjhm", jbrzyzjhm);
                    map2.put("getDlsbrq", getDlsbrq);
                    map2.put("getSlr", slr);
                    map2.put("getSlrq", getSlrq);
                    sdsjbA.add(map2);
                    System.out.println("要炸了啊");
                    // The next request starts only after the main table parsed without error. A
                    // JSONException here stops the chain and, unlike the schedule handlers, shows
                    // no toast.
                    getSdsAFb1();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Server address from Post.ip, followed by the main-table path.
        String url = Post.ip + "/accountant/getSdsQysdsyjdyjnssbbA";
        JSONObject jsonObject = new JSONObject();
        try {
            // The period label is the only request field, so all four A requests ask about the
            // same period.
            jsonObject.put("sbRemark", sdsMonth.getText().toString());
            // The last argument is false for every request that is followed by another in the
            // chain. Only the final request of a load, schedule three or the B form, passes true.
            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /********************************************本期申报 * A * 附表一********************************************/
    /**
     *	@function 向服务器请求数据：申报表附表一，获取成功解析数据，存放数值
     */
    private void getSdsAFb1(){
        // Handler for schedule one, run after the main table was parsed.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Rows are numbered 1 to n in array order, with no inserted lines or headers.
                    // An empty array leaves the schedule empty and still goes on to schedule two.
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String hmc = jsonObject.getString("hmc");
                        String bqje = jsonObject.getString("bqje");
                        String ljje = jsonObject.getString("ljje");
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("getType", 2);
                        map.put("getSdsjbhc", (i + 1) + "");
                        map.put("getSdsjbxm", hmc);
                        map.put("getSdsjbbqje", bqje);
                        map.put("getSdsjbljje", ljje);
                        sdsjbAfb1.add(map);
                    }
                    // Chains to schedule two only after schedule one parsed without error.
                    getSdsAFb2();
                } catch (JSONException e) {
                    // On a parse error a toast shows the failure text and the chain ends:
                    // schedules two and three are never requested and showDataA never runs.
                    Toast.makeText(context, context.getResources().getString(R.string.hqsb), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/getSdsQysdsyjdyjnssbbAfb1";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sbRemark", sdsMonth.getText().toString());
            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /********************************************本期申报 * A * 附表二********************************************/
    /**
     *	@function 向服务器请求数据：申报表附表二，获取成功解析数据，存放数值
     */
    private void getSdsAFb2(){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                try {
                    // Thirteen fixed row titles. Row i shows number i + 1, so the total line is
                    // number 13.
                    String[] titles = {"一、重要行业固定资产","（一）生物药品制造业","（二）专用设备制造业","（三）铁路、船舶、航空航天和其他运输设备制造业",
                            "（四）计算机、通信和其他电子设备制造业","（五）仪器仪表制造业","（六）信息传输、软件和信息技术服务业","二、其他行业研发设备","三、允许一次性扣除的固定资产",
                            "（一）单位价值不超过100万元的研发仪器、设备","其中：六大行业小型微利企业研发和生产经营共用的仪器、设备","（二）单位价值不超过5000元的固定资产","合  计"};
                    // The response is transposed: it must hold at least 17 objects, object k
                    // carries column k for every row, and each row reads its own key from those
                    // objects.
                    JSONArray jsonArray = new JSONArray(result);
                    for(int i = 0 ;i < titles.length;i++){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("getType", 4);
                        map.put("getSdsjbhc", (i+1) + "");
                        map.put("getSdsjbxm", titles[i]);
                        // Each case reads one key. Objects 0 to 2 fill the three Fw fields, 3 to 5
                        // the Jq fields, 6 Hj, 7 to 11 the five Bq fields and 12 to 16 the five Lj
                        // fields.
                        switch(i){
                            case 0:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("zyhygdzc"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("zyhygdzc"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("zyhygdzc"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("zyhygdzc"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("zyhygdzc"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("zyhygdzc"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("zyhygdzc"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("zyhygdzc"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("zyhygdzc"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("zyhygdzc"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("zyhygdzc"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("zyhygdzc"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("zyhygdzc"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("zyhygdzc"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("zyhygdzc"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("zyhygdzc"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("zyhygdzc"));
                                break;
                            case 1:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("swypzzy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("swypzzy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("swypzzy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("swypzzy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("swypzzy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("swypzzy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("swypzzy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("swypzzy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("swypzzy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("swypzzy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("swypzzy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("swypzzy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("swypzzy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("swypzzy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("swypzzy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("swypzzy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("swypzzy"));
                                break;
                            case 2:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("zysbzzy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("zysbzzy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("zysbzzy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("zysbzzy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("zysbzzy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("zysbzzy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("zysbzzy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("zysbzzy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("zysbzzy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("zysbzzy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("zysbzzy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("zysbzzy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("zysbzzy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("zysbzzy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("zysbzzy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("zysbzzy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("zysbzzy"));
                                break;
                            case 3:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("tlcbhkhthqtyssbzzy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("tlcbhkhthqtyssbzzy"));
                                break;
                            case 4:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("jsjtxhqtdzsbzzy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("jsjtxhqtdzsbzzy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("jsjtxhqtdzsbzzy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("jsjtxhqtdzsbzzy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("jsjtxhqtdzsbzzy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("jsjtxhqtdzsbzzy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("jsjtxhqtdzsbzzy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("jsjtxhqtdzsbzzy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("jsjtxhqtdzsbzzy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("jsjtxhqtdzsbzzy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("jsjtxhqtdzsbzzy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("jsjtxhqtdzsbzzy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("jsjtxhqtdzsbzzy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("jsjtxhqtdzsbzzy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("jsjtxhqtdzsbzzy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("jsjtxhqtdzsbzzy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("jsjtxhqtdzsbzzy"));
                                break;
                            case 5:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("yqybzzy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("yqybzzy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("yqybzzy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("yqybzzy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("yqybzzy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("yqybzzy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("yqybzzy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("yqybzzy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("yqybzzy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("yqybzzy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("yqybzzy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("yqybzzy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("yqybzzy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("yqybzzy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("yqybzzy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("yqybzzy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("yqybzzy"));
                                break;
                            case 6:
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("xxcsrjhxxjsfwy"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("xxcsrjhxxjsfwy"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("xxcsrjhxxjsfwy"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("xxcsrjhxxjsfwy"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("xxcsrjhxxjsfwy"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("xxcsrjhxxjsfwy"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("xxcsrjhxxjsfwy"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("xxcsrjhxxjsfwy"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("xxcsrjhxxjsfwy"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("xxcsrjhxxjsfwy"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("xxcsrjhxxjsfwy"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("xxcsrjhxxjsfwy"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("xxcsrjhxxjsfwy"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("xxcsrjhxxjsfwy"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("xxcsrjhxxjsfwy"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("xxcsrjhxxjsfwy"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("xxcsrjhxxjsfwy"));
                                break;
                            case 7:
                                // Rows 8 to 12 (i 7 to 11) put "***" in the three Fw fields and
                                // read only objects 3 to 16 under their own key.
                                map.put("getFwyz", "***");
                                map.put("getFwbqzj", "***");
                                map.put("getFwljzj", "***");
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("qthyyfsb"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("qthyyfsb"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("qthyyfsb"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("qthyyfsb"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("qthyyfsb"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("qthyyfsb"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("qthyyfsb"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("qthyyfsb"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("qthyyfsb"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("qthyyfsb"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("qthyyfsb"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("qthyyfsb"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("qthyyfsb"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("qthyyfsb"));
                                break;
                            case 8:
                                map.put("getFwyz", "***");
                                map.put("getFwbqzj", "***");
                                map.put("getFwljzj", "***");
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("yxycxkcdgdzc"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("yxycxkcdgdzc"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("yxycxkcdgdzc"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("yxycxkcdgdzc"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("yxycxkcdgdzc"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("yxycxkcdgdzc"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("yxycxkcdgdzc"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("yxycxkcdgdzc"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("yxycxkcdgdzc"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("yxycxkcdgdzc"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("yxycxkcdgdzc"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("yxycxkcdgdzc"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("yxycxkcdgdzc"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("yxycxkcdgdzc"));
                                break;
                            case 9:
                                map.put("getFwyz", "***");
                                map.put("getFwbqzj", "***");
                                map.put("getFwljzj", "***");
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("dwjzbcgybwdyfyqsb"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("dwjzbcgybwdyfyqsb"));
                                break;
                            case 10:
                                map.put("getFwyz", "***");
                                map.put("getFwbqzj", "***");
                                map.put("getFwljzj", "***");
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("ldhyxxwlqyyfhscjygydyqsb"));
                                break;
                            case 11:
                                map.put("getFwyz", "***");
                                map.put("getFwbqzj", "***");
                                map.put("getFwljzj", "***");
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("dwjzbcgwqydgdzc"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("dwjzbcgwqydgdzc"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("dwjzbcgwqydgdzc"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("dwjzbcgwqydgdzc"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("dwjzbcgwqydgdzc"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("dwjzbcgwqydgdzc"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("dwjzbcgwqydgdzc"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("dwjzbcgwqydgdzc"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("dwjzbcgwqydgdzc"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("dwjzbcgwqydgdzc"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("dwjzbcgwqydgdzc"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("dwjzbcgwqydgdzc"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("dwjzbcgwqydgdzc"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("dwjzbcgwqydgdzc"));
                                break;
                            case 12:
                                // The total row reads key "hj" from all 17 objects.
                                map.put("getFwyz", jsonArray.getJSONObject(0).getString("hj"));
                                map.put("getFwbqzj", jsonArray.getJSONObject(1).getString("hj"));
                                map.put("getFwljzj", jsonArray.getJSONObject(2).getString("hj"));
                                map.put("getJqyz", jsonArray.getJSONObject(3).getString("hj"));
                                map.put("getJqbqzj", jsonArray.getJSONObject(4).getString("hj"));
                                map.put("getJqljzj", jsonArray.getJSONObject(5).getString("hj"));
                                map.put("getHjyz", jsonArray.getJSONObject(6).getString("hj"));
                                map.put("getBqkjzje", jsonArray.getJSONObject(7).getString("hj"));
                                map.put("getBqzczje", jsonArray.getJSONObject(8).getString("hj"));
                                map.put("getBqssjszje", jsonArray.getJSONObject(9).getString("hj"));
                                map.put("getBqnstze", jsonArray.getJSONObject(10).getString("hj"));
                                map.put("getBqjszjyhtje", jsonArray.getJSONObject(11).getString("hj"));
                                map.put("getLjkjzje", jsonArray.getJSONObject(12).getString("hj"));
                                map.put("getLjzczje", jsonArray.getJSONObject(13).getString("hj"));
                                map.put("getLjssjszje", jsonArray.getJSONObject(14).getString("hj"));
                                map.put("getLjnstze", jsonArray.getJSONObject(15).getString("hj"));
                                map.put("getLjjszjyhtje", jsonArray.getJSONObject(16).getString("hj"));
                                break;
                            default:
                                break;
                        }
                        // Every case from 0 to 12 is covered, so each of the thirteen rows is
                        // added with all its fields. A missing key or object throws and stops the
                        // whole table.
                        sdsjbAfb2.add(map);
                    }
                    // Chains to schedule three only after all thirteen rows were built.
                    getSdsAFb3();
                } catch (JSONException e) {
                    // On failure schedule two stays partly filled, schedule three is not requested
                    // and showDataA is not called.
                    Toast.makeText(context, context.getResources().getString(R.string.hqsb), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/getSdsQysdsyjdyjnssbbAfb2";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sbRemark", sdsMonth.getText().toString());
            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************本期申报 * A * 附表三********************************************/
    /**
     *	@function 向服务器请求数据：申报表附表三，获取成功解析数据，存放数值
     */
    private void getSdsAFb3(){
        // Handler for schedule three, the last step of the A chain.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Same row shape and numbering as schedule one: type 2 rows numbered 1 to n.
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String hmc = jsonObject.getString("hmc");
                        String bqje = jsonObject.getString("bqje");
                        String ljje = jsonObject.getString("ljje");
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("getType", 2);
                        map.put("getSdsjbhc", (i + 1) + "");
                        map.put("getSdsjbxm", hmc);
                        map.put("getSdsjbbqje", bqje);
                        map.put("getSdsjbljje", ljje);
                        sdsjbAfb3.add(map);
                    }
                    // All four lists are filled at this point, so the checked table can be shown.
                    showDataA();
                } catch (JSONException e) {
                    // A parse error here leaves the adapter on the empty list set by charge until
                    // the user switches tables.
                    Toast.makeText(context, context.getResources().getString(R.string.hqsb), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/getSdsQysdsyjdyjnssbbAfb3";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sbRemark", sdsMonth.getText().toString());
            // The final request of the A chain passes true as the last argument.
            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /********************************************本期申报 * B ********************************************/

    /**
     *	@function 向服务器请求数据：企业所得税（B类），获取成功解析数据，返回本期申报=》种类B
     */
    private void getSdsB(){
        // The B form needs only one request, so the dialog is shown here and this handler also
        // displays the result.
        progressDialog.show();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Titles 0 and 1 are top-level headers (type 0); titles 2 to 5 are sub-headers
                    // (type 1) with their own layout.
                    String [] title2 = new String[6];
                    title2[0] = "一、以下由按应税所得率计算应纳所得税额的企业填报";
                    title2[1] = "二、以下由税务机关核定应纳所得税额的企业填报";
                    title2[2] = "应纳税所得额的计算(按收入总额核定应纳税所得额)";
                    title2[3] = "应纳税所得额的计算(按成本费用核定应纳税所得额)";
                    title2[4] = "应纳所得税额的计算";
                    title2[5] = "应补（退）所得税额的计算";
                    // Twenty-one fixed line labels. Position i in BList pairs with position i in
                    // BData, so adding a line means inserting into both lists at the same place.
                    ArrayList<String> BList = new ArrayList<String>();
                    BList.add("收入总额");
                    BList.add("减：不征税收入");
                    BList.add("免税收入");
                    BList.add("其中:国债利息收入");
                    BList.add("地方政府债券利息收入");
                    BList.add("符合条件居民企业之间股息红利等权益性收益");
                    BList.add("符合条件的非营利组织收入");
                    BList.add("其他免税收入:");
                    BList.add("应税收入额（1行-2行-3行）");
                    BList.add("税务机关核定的应税所得率（%）");
                    BList.add("应纳税所得额（9行×10行）");
                    BList.add("成本费用总额");
                    BList.add("税务机关核定的应税所得率（%）");
                    BList.add("应纳税所得额[12行÷(100%－13行)×13行]");
                    BList.add("税率（25%）");
                    BList.add("应纳所得税额（11行×15行或14行×15行）");
                    BList.add("减：符合条件的小型微利企业减免所得税额");
                    BList.add("其中：减半征税");
                    BList.add("已预缴所得税额");
                    BList.add("应补（退）所得税额（16行-17行-19行）");
                    BList.add("税务机关核定应纳所得税额");
                    // The values come from one JSON object, one key per line, in label order. A
                    // missing key throws and nothing is shown.
                    ArrayList<String> BData = new ArrayList<String>();
                    String srze = jsonObject.getString("srze");
                    BData.add(srze);
                    String bzssr = jsonObject.getString("bzssr");
                    BData.add(bzssr);
                    String mssr = jsonObject.getString("mssr");
                    BData.add(mssr);
                    String gzlxsr = jsonObject.getString("gzlxsr");
                    BData.add(gzlxsr);
                    String dfzfzqlxsr = jsonObject.getString("dfzfzqlxsr");
                    BData.add(dfzfzqlxsr);
                    String fhtjjmqyzjgxhldqyx = jsonObject.getString("fhtjjmqyzjgxhldqyx");
                    BData.add(fhtjjmqyzjgxhldqyx);
                    String fhtjdfylzzsr = jsonObject.getString("fhtjdfylzzsr");
                    BData.add(fhtjdfylzzsr);
                    String qtmssr = jsonObject.getString("qtmssr");
                    BData.add(qtmssr);
                    String yssre = jsonObject.getString("yssre");
                    BData.add(yssre);
                    String swjghddyssdl_1 = jsonObject.getString("swjghddyssdl_1");
                    BData.add(swjghddyssdl_1);
                    String ynssde_1 = jsonObject.getString("ynssde_1");
                    BData.add(ynssde_1);
                    String cbfyze = jsonObject.getString("cbfyze");
                    BData.add(cbfyze);
                    String swjghddyssdl_2 = jsonObject.getString("swjghddyssdl_2");
                    BData.add(swjghddyssdl_2);
                    String ynssde_2 = jsonObject.getString("ynssde_2");
                    BData.add(ynssde_2);
                    BData.add("- -");
                    String ynssde_3 = jsonObject.getString("ynssde_3");
                    BData.add(ynssde_3);
                    String fhtjdxxwlqyjmsdse = jsonObject.getString("fhtjdxxwlqyjmsdse");
                    BData.add(fhtjdxxwlqyjmsdse);
                    String jbzs = jsonObject.getString("jbzs");
                    BData.add(jbzs);
                    String yyjsdse = jsonObject.getString("yyjsdse");
                    BData.add(yyjsdse);
                    String ybtsdse = jsonObject.getString("ybtsdse");
                    BData.add(ybtsdse);
                    String swjghdynsdse = jsonObject.getString("swjghdynsdse");
                    BData.add(swjghdynsdse);
                    HashMap<String, Object> titleMap = null;//title的填充
                    for(int i = 0;i < BList.size();i++){
                        if(i == 0){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title2[0]);
                            sdsjbB.add(titleMap);
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 1);
                            titleMap.put("getName", title2[2]);
                            sdsjbB.add(titleMap);
                        }
                        if(i == 11){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 1);
                            titleMap.put("getName", title2[3]);
                            sdsjbB.add(titleMap);
                        }
                        if(i == 14){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 1);
                            titleMap.put("getName", title2[4]);
                            sdsjbB.add(titleMap);
                        }
                        if(i == 16){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 1);
                            titleMap.put("getName", title2[5]);
                            sdsjbB.add(titleMap);
                        }
                        if(i == 20){
                            titleMap = new HashMap<String, Object>();
                            titleMap.put("getType", 0);
                            titleMap.put("getName", title2[1]);
                            sdsjbB.add(titleMap);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("getType", 2);
                        map.put("getSdsjbhc", (i + 1) + "");
                        map.put("getSdsjbxm", BList.get(i));
                        // B rows fill only the cumulative column. The adapter hides the
                        // current-period column when getType is "B".
                        map.put("getSdsjbljje", BData.get(i));
                        sdsjbB.add(map);
                    }
                    //表尾申报信息
                    String sbbDto = jsonObject.getString("sbbDto");
                    JSONObject sbbDtObject = new JSONObject(sbbDto);
                    String sfsyxwqy = sbbDtObject.getString("sfsyxwqy");
                    String sshy = sbbDtObject.getString("sshy");
                    String cyrs = sbbDtObject.getString("cyrs");
                    String zcze = sbbDtObject.getString("zcze");
                    String gjxzhjzxw = sbbDtObject.getString("gjxzhjzxw");
                    String kjzg = sbbDtObject.getString("kjzg");
                    String tbrq = sbbDtObject.getString("tbrq");
                    // The date fields go through timeToDate, as in the A footer.
                    String getTbrq = timeToDate(tbrq);
                    String jbrxm = sbbDtObject.getString("jbrxm");
                    String jbrzyzjhm = sbbDtObject.getString("jbrzyzjhm");
                    String dlsbrq = sbbDtObject.getString("dlsbrq");
                    String getDlsbrq = timeToDate(dlsbrq);
                    String slr = sbbDtObject.getString("slr");
                    String slrq = sbbDtObject.getString("slrq");
                    String getSlrq = timeToDate(slrq);
                    HashMap<String, Object> map3 = new HashMap<String, Object>();
                    map3.put("getType", 3);
                    map3.put("getXwqybz", sfsyxwqy);
                    map3.put("getSshy", sshy);
                    map3.put("getCyrs", cyrs);
                    map3.put("getZcze", zcze);
                    map3.put("getGjjzhybz", gjxzhjzxw);
                    map3.put("getKjzg", kjzg);
                    map3.put("getTbrq", getTbrq);
                    map3.put("getJbr", jbrxm);
                    map3.put("getJbrzyzjhm", jbrzyzjhm);
                    map3.put("getDlsbrq", getDlsbrq);
                    map3.put("getSlr", slr);
                    map3.put("getSlrq", getSlrq);
                    sdsjbB.add(map3);
                    // The finished list is shown directly; there is no radio choice for B.
                    sdsAdapter.setList(sdsjbB);
                    sdsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a parse error the adapter keeps the empty list from charge and a toast
                    // reports the failure.
                    Toast.makeText(context, context.getResources().getString(R.string.hqsb), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/getSdsQysdsyjdyjnssbbB";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sbRemark", sdsMonth.getText().toString());
            // The only B request is also the final one of its load, so it passes true as the last
            // argument.
            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************************************************************/

    /**
     *	@function ListView 适配器
     */
    public class SdsAdapter extends BaseAdapter{

        /**
         * The adapter keeps a reference, not a copy, so appending to the current list and calling
         * notifyDataSetChanged is enough to refresh the view.
         */
        private ArrayList<HashMap<String, Object>> list;
        /**
         * Every caller passes a non-null list: init and charge pass fresh empty lists, and the
         * table switch passes the activity's data lists.
         */
        public void setList(ArrayList<HashMap<String, Object>> list){
            this.list = list;
        }
        @Override
        public int getCount() {
            // Needs list to be non-null, which init makes sure of before the adapter is attached.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // No row object is returned, and nothing in this activity calls this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and nothing here relies on ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row map in this activity stores "getType" as an int literal, so the Integer
            // cast matches; an unknown type leaves convertView as passed in.
            int theType = (Integer) list.get(position).get("getType");
            // convertView is always replaced by a newly inflated layout, so recycled views are
            // never reused. That keeps the five row shapes from mixing, at the cost of inflating
            // on each scroll.
            switch(theType){
                // Type 0 is a top-level section header and type 1 a sub-header. Both show only
                // "getName", each in its own layout.
                case 0:
                    convertView = inflater.inflate(R.layout.smallzzsitem1, null);
                    TextView name = (TextView) convertView.findViewById(R.id.name);
                    String getName = (String) list.get(position).get("getName");
                    name.setText(getName);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.sdsjbitem1, null);
                    TextView name1 = (TextView) convertView.findViewById(R.id.name);
                    String getName1 = (String) list.get(position).get("getName");
                    name1.setText(getName1);
                    break;
                // Type 2 is a numbered line: number, label, current amount and cumulative amount.
                case 2:
                    convertView = inflater.inflate(R.layout.sdsjbitem, null);
                    TextView sdsjbhc = (TextView) convertView.findViewById(R.id.sdsjbhc);
                    TextView sdsjbxm = (TextView) convertView.findViewById(R.id.sdsjbxm);
                    TextView sdsjbbqje = (TextView) convertView.findViewById(R.id.sdsjbbqje);
                    TextView sdsjbljje = (TextView) convertView.findViewById(R.id.sdsjbljje);
                    String getSdsjbhc = (String) list.get(position).get("getSdsjbhc");
                    String getSdsjbxm = (String) list.get(position).get("getSdsjbxm");
                    String getSdsjbljje = (String) list.get(position).get("getSdsjbljje");
                    sdsjbhc.setText(getSdsjbhc + ".");
                    sdsjbxm.setText(getSdsjbxm);
                    // org.json's getString gives the text "null" for a JSON null, and this check
                    // turns it into an empty field instead of showing that word.
                    if(getSdsjbljje.equals("null"))
                        sdsjbljje.setText(null);
                    else
                        sdsjbljje.setText(getSdsjbljje);
                    if(Integer.parseInt(getSdsjbhc)%2 == 1)
                        sdsjbhc.setTextColor(0xff006633);
                    else
                        sdsjbhc.setTextColor(0xffffcc99);
                    // Reads the activity's current getType at render time. After a period change
                    // from A to B, rows drawn before the reload still depend on the new value.
                    if(getType.equals("B")){
                        sdsjbbqje.setVisibility(View.GONE);
                    }
                    else{
                        sdsjbbqje.setVisibility(View.VISIBLE);
                        // A rows always store "getSdsjbbqje", either the server value or "- -", so
                        // this read has a value for type 2 rows of A lists.
                        String getSdsjbbqje = (String) list.get(position).get("getSdsjbbqje");
                        if(getSdsjbbqje.equals("null"))
                            sdsjbbqje.setText(null);
                        else
                            sdsjbbqje.setText(getSdsjbbqje);
                    }
                    break;
                // Type 3 is the form footer. Its layout is chosen by getType: the A layout for "A"
                // and the B layout with extra fields otherwise.
                case 3:
                    if(getType.equals("A")){
                        convertView = inflater.inflate(R.layout.sdsjbfla, null);
                        CheckBox yes = (CheckBox) convertView.findViewById(R.id.yes);
                        CheckBox no = (CheckBox) convertView.findViewById(R.id.no);
                        TextView kjzg = (TextView) convertView.findViewById(R.id.kjzg);
                        TextView tbrq = (TextView) convertView.findViewById(R.id.tbrq);
                        TextView jbr = (TextView) convertView.findViewById(R.id.jbr);
                        TextView jbrzyzjhm = (TextView) convertView.findViewById(R.id.jbrzyzjhm);
                        TextView dlsbrq = (TextView) convertView.findViewById(R.id.dlsbrq);
                        TextView slr = (TextView) convertView.findViewById(R.id.slr);
                        TextView slrq = (TextView) convertView.findViewById(R.id.slrq);
                        String getXwqybz = (String) list.get(position).get("getXwqybz");
                        String getKjzg = (String) list.get(position).get("getKjzg");
                        String getTbrq = (String) list.get(position).get("getTbrq");
                        String getJbr = (String) list.get(position).get("getJbr");
                        String getJbrzyzjhm = (String) list.get(position).get("getJbrzyzjhm");
                        String getDlsbrq = (String) list.get(position).get("getDlsbrq");
                        String getSlr = (String) list.get(position).get("getSlr");
                        String getSlrq = (String) list.get(position).get("getSlrq");
                        // The checkbox pair mirrors one flag: exactly "1" checks yes, and any
                        // other value, including "0" or an empty string, checks no.
                        if(getXwqybz.equals("1")){
                            yes.setChecked(true);
                            no.setChecked(false);
                        }
                        else{
                            yes.setChecked(false);
                            no.setChecked(true);
                        }
                        kjzg.setText(getKjzg);
                        tbrq.setText(getTbrq);
                        jbr.setText(getJbr);
                        jbrzyzjhm.setText(getJbrzyzjhm);
                        dlsbrq.setText(getDlsbrq);
                        slr.setText(getSlr);
                        slrq.setText(getSlrq);
                    }
                    else{
                        // The B footer adds sshy, cyrs, zcze and a second yes/no pair, fed by the
                        // extra keys that getSdsB puts in map3.
                        convertView = inflater.inflate(R.layout.sdsjbflb, null);
                        CheckBox yes = (CheckBox) convertView.findViewById(R.id.yes);
                        CheckBox no = (CheckBox) convertView.findViewById(R.id.no);
                        TextView sshy = (TextView) convertView.findViewById(R.id.sshy);
                        TextView cyrs = (TextView) convertView.findViewById(R.id.cyrs);
                        TextView zcze = (TextView) convertView.findViewById(R.id.zcze);
                        CheckBox yes1 = (CheckBox) convertView.findViewById(R.id.yes1);
                        CheckBox no1 = (CheckBox) convertView.findViewById(R.id.no1);
                        TextView kjzg = (TextView) convertView.findViewById(R.id.kjzg);
                        TextView tbrq = (TextView) convertView.findViewById(R.id.tbrq);
                        TextView jbr = (TextView) convertView.findViewById(R.id.jbr);
                        TextView jbrzyzjhm = (TextView) convertView.findViewById(R.id.jbrzyzjhm);
                        TextView dlsbrq = (TextView) convertView.findViewById(R.id.dlsbrq);
                        TextView slr = (TextView) convertView.findViewById(R.id.slr);
                        TextView slrq = (TextView) convertView.findViewById(R.id.slrq);
                        String getXwqybz = (String) list.get(position).get("getXwqybz");
                        String getSshy = (String) list.get(position).get("getSshy");
                        String getCyrs = (String) list.get(position).get("getCyrs");
                        String getZcze = (String) list.get(position).get("getZcze");
                        String getGjjzhybz = (String) list.get(position).get("getGjjzhybz");
                        String getKjzg = (String) list.get(position).get("getKjzg");
                        String getTbrq = (String) list.get(position).get("getTbrq");
                        String getJbr = (String) list.get(position).get("getJbr");
                        String getJbrzyzjhm = (String) list.get(position).get("getJbrzyzjhm");
                        String getDlsbrq = (String) list.get(position).get("getDlsbrq");
                        String getSlr = (String) list.get(position).get("getSlr");
                        String getSlrq = (String) list.get(position).get("getSlrq");
                        if(getXwqybz.equals("1")){
                            yes.setChecked(true);
                            no.setChecked(false);
                        }
                        else{
                            yes.setChecked(false);
                            no.setChecked(true);
                        }
                        sshy.setText(getSshy);
                        cyrs.setText(getCyrs);
                        zcze.setText(getZcze);
                        // The second pair works like the first: exactly "1" checks yes1, anything
                        // else checks no1.
                        if(getGjjzhybz.equals("1")){
                            yes1.setChecked(true);
                            no1.setChecked(false);
                        }
                        else{
                            yes1.setChecked(false);
                            no1.setChecked(true);
                        }
                        kjzg.setText(getKjzg);
                        tbrq.setText(getTbrq);
                        jbr.setText(getJbr);
                        jbrzyzjhm.setText(getJbrzyzjhm);
                        dlsbrq.setText(getDlsbrq);
                        slr.setText(getSlr);
                        slrq.setText(getSlrq);
                    }
                    break;
                // Type 4 is a schedule-two row, with number, title and seventeen amount fields
                // laid out in pairs.
                case 4:
                    convertView = inflater.inflate(R.layout.sdsjbitem2, null);
                    TextView sdsjbhc1 = (TextView) convertView.findViewById(R.id.sdsjbhc);
                    TextView sdsjbxm1 = (TextView) convertView.findViewById(R.id.sdsjbxm);
                    TextView fwyz = (TextView) convertView.findViewById(R.id.fwyz);
                    TextView jqyz = (TextView) convertView.findViewById(R.id.jqyz);
                    TextView fwbqzj = (TextView) convertView.findViewById(R.id.fwbqzj);
                    TextView jqbqzj = (TextView) convertView.findViewById(R.id.jqbqzj);
                    TextView fwljzj = (TextView) convertView.findViewById(R.id.fwljzj);
                    TextView jqljzj = (TextView) convertView.findViewById(R.id.jqljzj);
                    TextView hjyz = (TextView) convertView.findViewById(R.id.hjyz);
                    TextView bqkjzje = (TextView) convertView.findViewById(R.id.bqkjzje);
                    TextView ljkjzje = (TextView) convertView.findViewById(R.id.ljkjzje);
                    TextView bqzczje = (TextView) convertView.findViewById(R.id.bqzczje);
                    TextView ljzczje = (TextView) convertView.findViewById(R.id.ljzczje);
                    TextView bqssjszje = (TextView) convertView.findViewById(R.id.bqssjszje);
                    TextView ljssjszje = (TextView) convertView.findViewById(R.id.ljssjszje);
                    TextView bqnstze = (TextView) convertView.findViewById(R.id.bqnstze);
                    TextView ljnstze = (TextView) convertView.findViewById(R.id.ljnstze);
                    TextView bqjszjyhtje = (TextView) convertView.findViewById(R.id.bqjszjyhtje);
                    TextView ljjszjyhtje = (TextView) convertView.findViewById(R.id.ljjszjyhtje);
                    String getSdsjbhc1 = (String) list.get(position).get("getSdsjbhc");
                    String getSdsjbxm1 = (String) list.get(position).get("getSdsjbxm");
                    String getFwyz = (String) list.get(position).get("getFwyz");
                    String getJqyz = (String) list.get(position).get("getJqyz");
                    String getFwbqzj = (String) list.get(position).get("getFwbqzj");
                    String getJqbqzj = (String) list.get(position).get("getJqbqzj");
                    String getFwljzj = (String) list.get(position).get("getFwljzj");
                    String getJqljzj = (String) list.get(position).get("getJqljzj");
                    String getHjyz = (String) list.get(position).get("getHjyz");
                    String getBqkjzje = (String) list.get(position).get("getBqkjzje");
                    String getLjkjzje = (String) list.get(position).get("getLjkjzje");
                    String getBqzczje = (String) list.get(position).get("getBqzczje");
                    String getLjzczje = (String) list.get(position).get("getLjzczje");
                    String getBqssjszje = (String) list.get(position).get("getBqssjszje");
                    String getLjssjszje = (String) list.get(position).get("getLjssjszje");
                    String getBqnstze = (String) list.get(position).get("getBqnstze");
                    String getLjnstze = (String) list.get(position).get("getLjnstze");
                    String getBqjszjyhtje = (String) list.get(position).get("getBqjszjyhtje");
                    String getLjjszjyhtje = (String) list.get(position).get("getLjjszjyhtje");
                    // Row numbers 1 to 13 alternate colors the same way as the type 2 lines.
                    if(Integer.parseInt(getSdsjbhc1)%2 == 1)
                        sdsjbhc1.setTextColor(0xff006633);
                    else
                        sdsjbhc1.setTextColor(0xffffcc99);
                    sdsjbhc1.setText(getSdsjbhc1 + ".");
                    sdsjbxm1.setText(getSdsjbxm1);
                    // The "***" placeholders of rows 8 to 12 are shown as text, like any amount.
                    fwyz.setText(getFwyz);
                    jqyz.setText(getJqyz);
                    fwbqzj.setText(getFwbqzj);
                    jqbqzj.setText(getJqbqzj);
                    fwljzj.setText(getFwljzj);
                    jqljzj.setText(getJqljzj);
                    hjyz.setText(getHjyz);
                    bqkjzje.setText(getBqkjzje);
                    ljkjzje.setText(getLjkjzje);
                    bqzczje.setText(getBqzczje);
                    ljzczje.setText(getLjzczje);
                    bqssjszje.setText(getBqssjszje);
                    ljssjszje.setText(getLjssjszje);
                    bqnstze.setText(getBqnstze);
                    ljnstze.setText(getLjnstze);
                    bqjszjyhtje.setText(getBqjszjyhtje);
                    ljjszjyhtje.setText(getLjjszjyhtje);
                    break;
            }
            // Always a newly inflated view for the known types. convertView is returned unchanged
            // only if getType holds a value outside 0 to 4.
            return convertView;
        }
    }


    /**
     * 背景变化
     * @param alpha
     */
    private void backGroundChange(float alpha){
        // Changing the window's alpha dims the whole activity behind the popup. It is called with
        // 0.6 before the popup shows and with 1.0 from its dismiss listener.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
}
