/*
 * Shows the period-end carry-over screen for one accounting month. It lists one row per carry-over
 * kind, with its calculated amount and whether a voucher already exists, and lets the user
 * generate a voucher or view the existing one. Loading runs in two handler stages: getCount
 * fetches per-kind voucher counts and builds the row list with initType, then either draws
 * placeholder rows for the current period or calls getData to fetch amounts and draw full rows
 * through getTable. The lists name, count and money are parallel and indexed by row, so their
 * order and their quarter-end and December extras must stay aligned. A row tap either posts to
 * that kind's generation endpoint, which VoucherHandler answers by opening SingleVoucher, or
 * fetches an existing voucher that getVoucherDataHandler renders into the popup built by
 * voucherPop.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarryOver extends BaseActivity implements OnClickListener {
    private Context context;
    private SharedPreferences sp;
    private String sid;
    private Button carryOverBack, carryOver;
    private LinearLayout carryOverLinearLayout, carryOverLinearLayout1, entryLayout;
    private TextView carryOverMonth, jzh, voucherDate;
    private PopupWindow datePop, voucherPop;
    private ProgressDialog progressDialog;
    private Handler getVoucherHandler, voucherHandler;
    /**
     * Each row is a two-element list: the display label at index 0 and the server path at index 1,
     * or null for kinds with no generation endpoint. getTable turns a null path into a toast
     * instead of a request.
     */
    private ArrayList<ArrayList<String>> name = new ArrayList<>();
    /**
     * count and money hold strings parallel to name, with index i describing row i. getData reads
     * money.get(i) and count.get(i) for every row of name, so all three must share length and
     * order.
     */
    private ArrayList<String> money = new ArrayList<>(), count = new ArrayList<>();
    private int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.carryover);
        super.onCreate(savedInstanceState);
        // init must run before initEvent because init sets carryOverMonth's text. Doing that after
        // the watcher is attached would trigger a second load on top of the one below.
        init();
        initEvent();
        // init has just filled carryOverMonth from this same preference, so the first load
        // normally takes the current-period branch. The default string is used only when nothing
        // is stored.
        if(sp.getString("currentPeriod","2016-05").compareTo(carryOverMonth.getText().toString()) == 0){
            getCount(true);
        }else{
            getCount(false);
        }
    }

    private void init() {
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sid = sp.getString("sid", "null");
        context = this;
        carryOverBack = (Button) findViewById(R.id.carryOverBack);
        carryOverMonth = (TextView) findViewById(R.id.carryOverMonth);
        carryOver = (Button) findViewById(R.id.carryOver);
        carryOverLinearLayout = (LinearLayout) findViewById(R.id.carryOverLinearLayout);
        carryOverLinearLayout1 = (LinearLayout) findViewById(R.id.carryOverLinearLayout1);
        carryOverMonth.setText(sp.getString("currentPeriod", "2016-05"));

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage("努力加载中，请稍等...");
        progressDialog.setCancelable(false);

        // datePop is shown by the month row click. When the picked month changes carryOverMonth's
        // text, the watcher added in initEvent reloads the table.
        datePop = pop(this, carryOverMonth, 0);
        voucherPop();
        // Both handlers are created once and shared by every row: voucherHandler receives
        // generation responses and getVoucherHandler receives an existing voucher for the popup.
        voucherHandler = new VoucherHandler();
        getVoucherHandler = new getVoucherDataHandler();
    }

    /**
     * Rebuilds name from scratch in the same order getCount and getData append counts and amounts.
     * The seven fixed kinds come first, then the quarter-end row, then the year-end row when flag
     * is set. For example, "2023-06" with flag false gives 8 rows, and "2023-12" with flag true
     * gives 9.
     */
    private void initType(boolean flag) {
        name.clear();
        ArrayList<String> data = new ArrayList<>();
        data.add("结转销售成本");
        data.add("/accountant/jzxscbToVoucher");
        name.add(data);
        ArrayList<String> data1 = new ArrayList<>();
        data1.add("计提工资");
        // A null path marks a kind whose generate button only shows a toast when tapped.
        data1.add(null);
        name.add(data1);
        ArrayList<String> data2 = new ArrayList<>();
        data2.add("计提折旧");
        data2.add("/accountant/jtzjToVoucher");
        name.add(data2);
        ArrayList<String> data3 = new ArrayList<>();
        data3.add("摊销待摊费用");
        data3.add(null);
        name.add(data3);
        ArrayList<String> data4 = new ArrayList<>();
        data4.add("计提税金");
        data4.add(null);
        name.add(data4);
        ArrayList<String> data5 = new ArrayList<>();
        data5.add("结转未交增值税");
        data5.add(null);
        name.add(data5);
        ArrayList<String> data6 = new ArrayList<>();
        data6.add("结转损益");
        data6.add("/accountant/jzsyToVoucher");
        name.add(data6);
        // Quarter-end months are recognised by the period text ending in -03, -06, -09 or -12.
        // This row must come before the year-end row, because counts and amounts are appended in
        // that order.
        if ((carryOverMonth.getText().toString().endsWith("-03") || carryOverMonth.getText().toString().endsWith("-06") || carryOverMonth.getText().toString().endsWith("-09") || carryOverMonth.getText().toString().endsWith("-12"))) {
            ArrayList<String> data8 = new ArrayList<>();
            data8.add("计提所得税");
            data8.add("/accountant/jtsdsToVoucher");
            name.add(data8);
        }
        if(flag){
            ArrayList<String> data7 = new ArrayList<>();
            data7.add("年终结转利润");
            data7.add("/accountant/nzJzlrToVoucher");
            name.add(data7);
        }
    }

    private void initEvent() {
        carryOverBack.setOnClickListener(this);
        carryOverLinearLayout.setOnClickListener(this);
        carryOver.setOnClickListener(this);
        carryOverMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(sp.getString("currentPeriod", "2016-05").compareTo(carryOverMonth.getText().toString()) == 0){
                    getCount(true);
                }else{
                    getCount(false);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carryOverBack:
                finish();
                break;
            case R.id.carryOver:
                // Post.flag gates both actions, and after each of them Post.disabledView1 is
                // called with the same flag.
                if(Post.flag){
                    // Amounts are calculated on demand only for the stored current period. Other
                    // months get their amounts loaded automatically by getCount(false).
                    if(sp.getString("currentPeriod","2016-05").equals(carryOverMonth.getText().toString())){
                        getData();
                    }else{
                        Toast.makeText(context, "亲，当前期间为"+sp.getString("currentPeriod", "2016-05")+"，只能测算当前期间的金额!", Toast.LENGTH_SHORT).show();
                    }
                }
                Post.disabledView1(Post.flag);
                break;
            case R.id.carryOverLinearLayout:
                if(Post.flag){
                    // The month shown before the picker opens is saved as oldMonth in the same
                    // preferences.
                    sp.edit().putString("oldMonth", carryOverMonth.getText().toString()).commit();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the activity window while the picker is up, the same way
                    // backGroundColor does.
                    lp.alpha = 0.6f;
                    getWindow().setAttributes(lp);
                    datePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                Post.disabledView1(Post.flag);
                break;
            default:
                break;
        }
    }

    //获取各类结转凭证的生成数量
    private void getCount(final boolean flag) {
        progressDialog.show();
        // Receives the response string in msg.obj. It clears the table and both lists before
        // refilling, so repeated month changes never accumulate rows or stale entries.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String string = (String) msg.obj;
                carryOverLinearLayout1.removeAllViews();
                count.clear();
                money.clear();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(string);
                    int SunYi = jsonObject.getInt("countOfSunYi");
                    int Jtzj = jsonObject.getInt("countOfJtzj");
                    int Xscb = jsonObject.getInt("countOfXscb");
                    int Jtgz = jsonObject.getInt("countOfJtgz");
                    int Txdtfy = jsonObject.getInt("countOfTxdtfy");
                    int Jtsj = jsonObject.getInt("countOfJtsj");
                    int Wjzzs = jsonObject.getInt("countOfWjzzs");
                    int Lrfp = jsonObject.getInt("countOfLrfp");
                    int Jtsds = jsonObject.getInt("countOfJtsds");
                    // Counts are appended in exactly the order initType builds rows, so
                    // count.get(i) matches name.get(i).
                    count.add(""+Xscb);//结转销售成本
                    count.add(""+Jtgz);//计提工资
                    count.add(""+Jtzj);//计提折旧
                    count.add(""+Txdtfy);//摊销待摊费用
                    count.add(""+Jtsj);//计提税金
                    count.add(""+Wjzzs);//结转未交增值税
                    count.add(""+SunYi);//结转损益
                    // The income-tax count is added under the same quarter-end test initType uses
                    // for its extra row.
                    if ((carryOverMonth.getText().toString().endsWith("-03") || carryOverMonth.getText().toString().endsWith("-06") || carryOverMonth.getText().toString().endsWith("-09") || carryOverMonth.getText().toString().endsWith("-12"))) {
                        count.add(""+Jtsds);//计提所得税
                    }
                    if(flag){
                        // In the current period, the year-end row appears only in December and
                        // only when the SunYi count is nonzero. Lrfp is appended under the same
                        // condition so count stays aligned with name.
                        if(SunYi != 0 && carryOverMonth.getText().toString().endsWith("-12")){
                            count.add(""+Lrfp);//分配利润
                            initType(true);
                        }else{
                            initType(false);
                        }
                        for(int i = 0;i < name.size();i ++){
                            // Draws placeholder rows with no amount and count "0". Each row
                            // therefore shows a disabled generate button until the user taps
                            // carryOver, which calls getData.
                            getTable(name.get(i).get(0), null, name.get(i).get(1),"0");
                        }
                    }else{
                        // For other periods, December always gets the year-end row and its Lrfp
                        // count, whatever SunYi is. Amounts are then fetched straight away.
                        if(!carryOverMonth.getText().toString().endsWith("-12")){
                            initType(false);
                        }else{
                            count.add(""+Lrfp);
                            initType(true);
                        }
                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/getCountOfJzpz";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestPeriod", carryOverMonth.getText().toString());

            sendRequest(context, url, handler, jsonObject.toString(), 1, progressDialog,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the calculated amount of each kind for the displayed month. It then redraws every
     * row, combining those amounts with the counts left by getCount, so getCount must have filled
     * name and count first.
     */
    private void getData() {
        progressDialog.show();
        Handler carryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = (String) msg.obj;
                money.clear();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    String jzxscb = jsonObject.getString("jzxscb");
                    String jtgz = jsonObject.getString("jtgz");
                    String jtzj = jsonObject.getString("jtzj");
                    String txdtfy = jsonObject.getString("txdtfy");
                    String jtsj = jsonObject.getString("jtsj");
                    String jzwjzzs = jsonObject.getString("jzwjzzs");
                    String jzsy = jsonObject.getString("jzsy");
                    String jzwfplr = jsonObject.getString("jzwfplr");
                    String jtsds = jsonObject.getString("jtsds");
                    // The value is discarded, but reading it means a response without qmth fails
                    // the whole parse through JSONException, just like a missing amount key.
                    jsonObject.getString("qmth");
                    money.add(jzxscb);
                    money.add(jtgz);
                    money.add(jtzj);
                    money.add(txdtfy);
                    money.add(jtsj);
                    money.add(jzwjzzs);
                    money.add(jzsy);
                    if ((carryOverMonth.getText().toString().endsWith("-03") || carryOverMonth.getText().toString().endsWith("-06") || carryOverMonth.getText().toString().endsWith("-09") || carryOverMonth.getText().toString().endsWith("-12"))) {
                        money.add(jtsds);
                    }
                    // In December, jzwfplr is appended last, in the position of the year-end row
                    // that initType adds at the end.
                    if(carryOverMonth.getText().toString().endsWith("-12")){
                        money.add(jzwfplr);
                    }

                    carryOverLinearLayout1.removeAllViews();
                    for(int i = 0;i < name.size();i ++){
                        // Row i combines the label and path from name with money.get(i) and
                        // count.get(i). For a June period, all three lists hold 8 entries.
                        getTable(name.get(i).get(0), money.get(i),name.get(i).get(1),count.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = Post.ip + "/accountant/qmcsje";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestPeriod", carryOverMonth.getText().toString());

            sendRequest(context, url, carryHandler,jsonObject.toString(), 1, progressDialog,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    private void getTable(final String name, String jine, final String path,String count) {
        View carryView = LayoutInflater.from(this).inflate(R.layout.carryoveritem, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        carryOverLinearLayout1.addView(carryView, p);
        TextView carryType = (TextView) carryView.findViewById(R.id.carryType);
        carryType.setText(name);

        TextView carryje = (TextView) carryView.findViewById(R.id.carryje);
        TextView getVoucher = (TextView) carryView.findViewById(R.id.getVoucher);

        RelativeLayout hasVoucherLayout = (RelativeLayout)carryView.findViewById(R.id.hasVoucherLayout);
        final TextView hasVoucher = (TextView)carryView.findViewById(R.id.hasVoucher);
        LinearLayout getVoucherLayout = (LinearLayout)carryView.findViewById(R.id.getVoucherLayout);
        // For a non-current period, only the status control is shown. It reads as a view button
        // when the count is "1" and as a not-generated label otherwise, so no generation is
        // offered.
        if(!sp.getString("currentPeriod","2016-05").equals(carryOverMonth.getText().toString())){
            //查看历史期间的凭证是否已经生成，即该期间是否做结转
            hasVoucherLayout.setVisibility(View.VISIBLE);
            getVoucherLayout.setVisibility(View.GONE);
            if(count.equals("1")){
                hasVoucher.setText("查看凭证");
                hasVoucher.setTextColor(Color.WHITE);
                hasVoucher.setBackgroundResource(R.drawable.shape3);
            }else{
                hasVoucher.setText("未生成凭证");
                hasVoucher.setTextColor(Color.BLACK);
                hasVoucher.setBackgroundResource(R.drawable.shape2);
            }
        }else{
            // In the current period, an existing voucher replaces the generate button with the
            // view button. Otherwise the generate button stays visible.
            if(count.equals("1")){
                hasVoucher.setText("查看凭证");
                hasVoucher.setTextColor(Color.WHITE);
                hasVoucher.setBackgroundResource(R.drawable.shape3);
                hasVoucherLayout.setVisibility(View.VISIBLE);
                getVoucherLayout.setVisibility(View.GONE);
            }else{
                hasVoucherLayout.setVisibility(View.GONE);
                getVoucherLayout.setVisibility(View.VISIBLE);
            }
        }

        // Placeholder rows get a blank amount and a disabled, grey generate button.
        if (jine == null) {
            carryje.setText("");
            getVoucher.setTextColor(Color.BLACK);
            getVoucherLayout.setBackgroundResource(R.drawable.shape2);
            getVoucherLayout.setEnabled(false);
        } else {
            // A zero amount keeps both texts black. A nonzero amount turns the label blue, and the
            // amount shows blue when positive and red when negative, e.g. "-12.5" is red.
            if (Double.parseDouble(jine) == 0) {
                carryType.setTextColor(Color.BLACK);
                carryje.setTextColor(Color.BLACK);
            } else {
                carryType.setTextColor(0xff009acd);
                if (Double.parseDouble(jine) > 0) {
                    carryje.setTextColor(0xff009acd);
                } else {
                    carryje.setTextColor(Color.RED);
                }
            }
            carryje.setText(jine);
            getVoucher.setTextColor(Color.WHITE);
            getVoucherLayout.setEnabled(true);
            getVoucherLayout.setBackgroundResource(R.drawable.shape3);
        }
        hasVoucher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view-button state reacts, so tapping the not-generated label does
                // nothing.
                if(hasVoucher.getText().toString().equals("查看凭证")){
                    // Each known path maps to a fixed nonzero pzlx, which makes getVoucherData
                    // fetch the existing voucher instead of generating a new one.
                    int pzlx = 0;
                    if(path.equals("/accountant/jzxscbToVoucher")){
                        pzlx = 5;
                    }else if(path.equals("/accountant/jtzjToVoucher")){
                        pzlx = 4;
                    }else if(path.equals("/accountant/jzsyToVoucher")){
                        pzlx = 2;
                    }else if(path.equals("/accountant/jtsdsToVoucher")){
                        pzlx = 10;
                    }else if(path.equals("/accountant/nzJzlrToVoucher")){
                        pzlx = 3;
                    }
                    getVoucherData(path,getVoucherHandler,pzlx);
                }
            }
        });
        getVoucherLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kinds without a path can't be generated and only show a toast.
                if (path != null) {
                    getVoucherData(path,voucherHandler,0);
                } else {
                    Toast.makeText(context, "该类结转功能正在努力完成中，敬请期待！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A pzlx of 0 means generate: it posts to Post.ip plus the row's own path. Any other value
     * fetches the existing voucher from getVoucherByPzlx with pzlx added to the body. Both
     * requests carry the displayed month as requestPeriod, and the response goes to whichever
     * handler the caller passed.
     */
    private void getVoucherData(String path,Handler handler,int pzlx){
        progressDialog.show();
        String url;
        if(pzlx == 0){
            url = Post.ip + path;
        }else{
            url = Post.ip + "/accountant/getVoucherByPzlx";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestPeriod",carryOverMonth.getText().toString());
            if(pzlx != 0){
                jsonObject.put("pzlx",pzlx);
            }
            sendRequest(context, url,handler,jsonObject.toString(), 1, progressDialog,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //凭证
    private void voucherPop() {
        // Built once in init. Its jzh, voucherDate and entryLayout views are refilled by
        // getVoucherDataHandler every time a voucher is shown.
        View voucherView = LayoutInflater.from(this).inflate(R.layout.billtovoucher, null);
        // The popup takes focus but ignores touches outside it, so it closes only through the
        // platform's own dismissal.
        voucherPop = new PopupWindow(voucherView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        voucherPop.setFocusable(true);
        voucherPop.setOutsideTouchable(false);

        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one does not respond to the back key.
        voucherPop.setBackgroundDrawable(new BitmapDrawable());
        voucherPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming applied when the popup was shown.
                backGroundColor(1.0f);
            }
        });

        jzh = (TextView) voucherView.findViewById(R.id.jzh);
        voucherDate = (TextView) voucherView.findViewById(R.id.voucherDate);
        entryLayout = (LinearLayout) voucherView.findViewById(R.id.entryLayout);
    }

    private void backGroundColor(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @SuppressLint("InflateParams")
    private void getEntry(String zy, String km, double jfje, double dfje, double amount, double unitPrice, String unit){
        View entryView = LayoutInflater.from(this).inflate(R.layout.entryitem, null);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        entryLayout.addView(entryView, p1);

        TextView brief = (TextView)entryView.findViewById(R.id.brief);
        brief.setText(zy);
        TextView subject = (TextView)entryView.findViewById(R.id.subject);
        subject.setText(km);
        TextView direction = (TextView)entryView.findViewById(R.id.direction);
        TextView jine = (TextView)entryView.findViewById(R.id.jine);
        // Example: jfje 100 and dfje 0 show the debit label with 100. Any nonzero dfje shows the
        // credit label, and jfje is then ignored.
        if(dfje == 0){
            direction.setText("借方金额");
            direction.setTextColor(0xff98fb98);
            // BigDecimal.valueOf(...).toPlainString avoids scientific notation, e.g. 1.0E7 is
            // shown as 10000000.
            jine.setText(BigDecimal.valueOf(jfje).toPlainString());
        }else{
            direction.setText("贷方金额");
            direction.setTextColor(0xfff5deb3);
            jine.setText(BigDecimal.valueOf(dfje).toPlainString());
        }

        LinearLayout sldjLinearLayout = (LinearLayout)entryView.findViewById(R.id.sldjLinearLayout);
        TextView slText = (TextView)sldjLinearLayout.findViewById(R.id.slText);
        TextView djText = (TextView)sldjLinearLayout.findViewById(R.id.djText);
        TextView unitText = (TextView)sldjLinearLayout.findViewById(R.id.unitText);
        View line = entryView.findViewById(R.id.line);
        if(amount == 0 && unitPrice == 0){
            line.setVisibility(View.GONE);
            sldjLinearLayout.setVisibility(View.GONE);
        }else{
            line.setVisibility(View.VISIBLE);
            sldjLinearLayout.setVisibility(View.VISIBLE);
            // Plain double concatenation, so a quantity of 3 is shown as "3.0".
            slText.setText(amount+"");
            unitText.setText("数量（"+unit+"）");
            djText.setText(unitPrice+"");
        }
    }

    @SuppressLint("InflateParams")
    private void appendix(String getjfhj,String getdfhj,String billInfor,String createrName){
        View appendix = LayoutInflater.from(this).inflate(R.layout.checkvoucheritem, null);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        entryLayout.addView(appendix, p1);

        TextView jfhj = (TextView) appendix.findViewById(R.id.jfhj);
        jfhj.setText(getjfhj);
        TextView dfhj = (TextView) appendix.findViewById(R.id.dfhj);
        dfhj.setText(getdfhj);
        TextView bills = (TextView) appendix.findViewById(R.id.bills);
        bills.setText(billInfor);
        TextView creater = (TextView) appendix.findViewById(R.id.creater);
        creater.setText(createrName);
    }

    /**
     * Handles a generation response. Only the exact text "[]" for entrys counts as no voucher and
     * shows a toast. Any other value opens SingleVoucher with the whole response string.
     */
    class VoucherHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
             String data = (String)msg.obj;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        String enString = jsonObject.getString("entrys");
                        if (enString.equals("[]")) {
                            Toast.makeText(context, "由于您没有使用相关科目，该结转类凭证暂无数据生成！", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context,SingleVoucher.class);
                            intent.putExtra("voucherInformation", data);
                            // SingleVoucher receives the raw JSON under voucherInformation
                            // together with the type marker "jz".
                            intent.putExtra("type", "jz");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
    }

    /**
     * Renders an existing voucher into voucherPop. It fills the header, one getEntry row per
     * element of entrys, and the appendix footer, then shows the popup and dims the window.
     */
    class getVoucherDataHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
                    String getMsg = (String)msg.obj;
                    // Clears the previous voucher's rows, because entryLayout is reused for every
                    // popup.
                    entryLayout.removeAllViews();
                    JSONObject data;
                    try {
                        data = new JSONObject(getMsg);
                        int number = data.getInt("number");
                        // For example, number 7 produces 记字7号.
                        String jizihao = "记字"+number+"号";
                        String group = data.getString("groupDto");
                        String date = data.getString("tzrq");
                        String createrName = data.getString("creater_name");
                        String jfhj = data.getString("jfhjje");
                        String dfhj = data.getString("dfhjje");
                        jzh.setText(jizihao);
                        voucherDate.setText(date);
                        String enString = data.getString("entrys");
                        JSONArray entrys = new JSONArray(enString);
                        for(int j = 0;j < entrys.length();j ++){
                            JSONObject data1 = entrys.getJSONObject(j);
                            String brief = data1.getString("brief");
                            String subjectDto = data1.getString("subjectdto");
                            // subjectdto is parsed as a nested JSON object, and the subject text
                            // becomes code, two spaces, then fullName.
                            JSONObject subjectObject = new JSONObject(subjectDto);
                            String name = subjectObject.getString("fullName");
                            String code = subjectObject.getString("code");
                            String unit = subjectObject.getString("unit");
                            String kemu = code+"  "+name;
                            double jiefje = data1.getDouble("jfje");
                            double daifje = data1.getDouble("dfje");
                            double amount = 0;
                            double unitPrice = 0;
                            // A JSON null read with getString yields "null". Checking first keeps
                            // amount and unitPrice at 0 instead of letting getDouble throw.
                            if(!data1.getString("amount").equals("null")){
                                amount = data1.getDouble("amount");
                            }
                            if(!data1.getString("unitPrice").equals("null")){
                                unitPrice = data1.getDouble("unitPrice");
                            }
                            getEntry(brief, kemu, jiefje, daifje, amount, unitPrice, unit);
                        }
                        JSONObject groupObject = new JSONObject(group);
                        String groupName = groupObject.getString("name");
                        // A group whose name is JSON null is shown as 无.
                        if(groupName.equals("null")){
                            groupName = "无";
                        }
                        appendix(jfhj,dfhj,groupName,createrName);
                        // The popup is shown only after all content is filled, centred over the
                        // carryOver button. On a parse failure the catch below shows a toast, and
                        // the popup is not opened.
                        voucherPop.showAtLocation(carryOver, Gravity.CENTER, 0, 0);
                        backGroundColor(0.6f);
                    } catch (JSONException e) {
                        Toast.makeText(context, "数据解析失败了！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
    }
}
