/*
 * Displays a balance sheet for one accounting period, fetched from the server and laid out in code
 * as titled sections of numbered rows. The period label drives the whole flow: onCreate fills it
 * from shared preferences, any later text change reloads through networkConmunication, and the
 * first load is started explicitly at the end of onCreate. requestHandler parses the returned JSON
 * array, rebuilds balanceSheetLayout from scratch and stores its child count in number. The radio
 * group then uses that count to switch between the asset half and the liabilities-and-equity half.
 * gettitle and getdata size every view from the screen metrics captured at startup, so those must
 * be read before any row is built.
 */
package com.sellatro.accountant.finance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatro.accountant.R;
import com.sellatro.accountant.login.BaseActivity;
import com.sellatro.accountant.login.Post;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSheetActivity extends BaseActivity {

    private Context context;
    private Button balanceSheetBack;
    private TextView balanceSheetMonth;
    private Button balanceSheetChangeMonth;
    private RadioGroup balanceSheetGroup;
    private LinearLayout balanceSheetLayout;
    /**
     * Pixel size of the screen, read in onCreate. Every view size in gettitle and getdata is a
     * fraction of these values.
     */
    private int screenHeigh , screenWidth;
    private RadioButton assetsbtn,rightsbtn;
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Child count of balanceSheetLayout after the last complete rebuild. It stays 0 until the
     * first response arrives, so switching tabs before then changes nothing.
     */
    private int number;
    private requestHandler reHandler;
    private ProgressDialog progressDialog;
    private String sid;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balancesheet);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        sid = sp.getString("sid", "null");
        context = this;
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeigh = display.heightPixels;
        System.out.println(screenHeigh + "*********" + screenWidth);
        balanceSheetLayout = (LinearLayout) findViewById(R.id.balanceSheetLinearLayout1);
        balanceSheetBack = (Button) findViewById(R.id.balanceSheetBack);
        balanceSheetBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BalanceSheetActivity.this.finish();
            }
        });
        // 选择月份
        balanceSheetMonth = (TextView) findViewById(R.id.balanceSheetMonth);
        // The period shown comes from the saved currentPeriod, with a literal fallback. This text
        // is also the requestPeriod sent to the server.
        balanceSheetMonth.setText(sp.getString("currentPeriod", "2016-05"));
        balanceSheetChangeMonth = (Button) findViewById(R.id.balanceSheetChangeMonth);
        // The popup is built once, with the month label passed in, and is reused on every tap.
        PopupWindow pop = pop(BalanceSheetActivity.this, balanceSheetMonth, 0);
        balanceSheetChangeMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Post.flag decides whether the popup is shown. Before showing it, the current
                // month is saved as oldMonth and the window is dimmed to 60% opacity.
                // Post.disabledView1 is called on every tap with the flag's current value.
                if (Post.flag) {
                    sp.edit().putString("oldMonth", balanceSheetMonth.getText().toString()).commit();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.6f;
                    getWindow().setAttributes(lp);
                    pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                Post.disabledView1(Post.flag);
            }
        });
        // Because the reload runs after the text changes, any code that writes a new period into
        // the label triggers a new request without a separate refresh call.
        balanceSheetMonth.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                networkConmunication();
            }
        });

        reHandler = new requestHandler();
        assetsbtn = (RadioButton) findViewById(R.id.assets);
        rightsbtn = (RadioButton) findViewById(R.id.rights);
        balanceSheetGroup = (RadioGroup) findViewById(R.id.balanceSheetGroup);
        // Children 0 to 31 are the asset half and children 32 onward are the
        // liabilities-and-equity half, as traced in handleMessage. Each branch first sets every
        // row one way and then flips the other half, so every row ends in a defined state whatever
        // was visible before.
        balanceSheetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == assetsbtn.getId()) {
                    System.out.println("资金");
                    for (int j = 0; j < number; j++) {
                        balanceSheetLayout.getChildAt(j).setVisibility(View.VISIBLE);
                        if (j > 31) {
                            balanceSheetLayout.getChildAt(j).setVisibility(View.GONE);
                        }
                    }
                } else if (checkedId == rightsbtn.getId()) {
                    System.out.println("权益");
                    for (int j = 0; j < number; j++) {
                        balanceSheetLayout.getChildAt(j).setVisibility(View.GONE);
                        if (j > 31) {
                            balanceSheetLayout.getChildAt(j).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Not cancelable, so the back key cannot dismiss it. It is shown at the start of every
        // networkConmunication call.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage("数据加载中，请稍后...");
        progressDialog.setCancelable(false);
        // Starts the first load. The label text was set before the TextWatcher was attached, so
        // setting it did not trigger a request.
        networkConmunication();
    }

    /**
     * Shows the progress dialog, then passes the selected period as JSON for the getZcfzb endpoint
     * to sendRequest, together with reHandler and the dialog. An exception while building or
     * sending the request is only printed.
     */
    private void networkConmunication() {
        progressDialog.show();
        String url = Post.ip + "/accountant/getZcfzb";
        JSONObject param = new JSONObject();
        try {
            param.put("requestPeriod", balanceSheetMonth.getText().toString());
            sendRequest(context, url, reHandler, param.toString(), 1, progressDialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onCreate on the main thread, so it can update views directly. msg.obj must be the
     * response text in the form of a JSON array.
     */
    @SuppressLint("HandlerLeak")
    private class requestHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            String string = (String) msg.obj;
            // Old rows are cleared first so that each response fully replaces the sheet, and every
            // new child starts out visible.
            balanceSheetLayout.removeAllViews();
            JSONArray data;
            try {
                // Array entries 0 to 52 are read in five fixed blocks of 15, 15, 11, 6 and 6, so
                // the array needs at least 53 entries. A shorter array, or an entry missing name,
                // qmye or ncye, throws JSONException and shows the failure toast, while the rows
                // added before it stay on screen.
                data = new JSONArray(string);
                gettitle("流动资产：");
                for (int i = 0; i < 15; i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    String nameString = data1.getString("name");
                    double qmye = data1.getDouble("qmye");
                    double ncye = data1.getDouble("ncye");
                    getdata(i, nameString, ncye, qmye);
                }
                gettitle("非流动资产：");
                for (int i = 15; i < 30; i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    String nameString = data1.getString("name");
                    double qmye = data1.getDouble("qmye");
                    double ncye = data1.getDouble("ncye");
                    getdata(i, nameString, ncye, qmye);
                }
                gettitle("流动负债：");
                for (int i = 30; i < 41; i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    String nameString = data1.getString("name");
                    double qmye = data1.getDouble("qmye");
                    double ncye = data1.getDouble("ncye");
                    getdata(i, nameString, ncye, qmye);
                }
                gettitle("非流动负债：");
                for (int i = 41; i < 47; i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    String nameString = data1.getString("name");
                    double qmye = data1.getDouble("qmye");
                    double ncye = data1.getDouble("ncye");
                    getdata(i, nameString, ncye, qmye);
                }
                gettitle("所有者权益（或股东权益）");
                for (int i = 47; i < 53; i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    String nameString = data1.getString("name");
                    double qmye = data1.getDouble("qmye");
                    double ncye = data1.getDouble("ncye");
                    getdata(i, nameString, ncye, qmye);
                }
                // Each section adds one title child before its rows, so a full sheet has 58
                // children: title 0, rows 1–15, title 16, rows 17–31, title 32 for current
                // liabilities, rows 33–43, title 44, rows 45–50, title 51 and rows 52–57. Index 31
                // is therefore the last asset row, which is where the split between 31 and 32
                // comes from.
                number = balanceSheetLayout.getChildCount();
                System.out.println(number);
                // All children were just created visible, so only the half that does not belong to
                // the checked tab needs hiding.
                if (assetsbtn.isChecked()) {
                    for (int j = 0; j < number; j++) {
                        if (j > 31) {
                            balanceSheetLayout.getChildAt(j).setVisibility(View.GONE);
                        }
                    }
                } else if (rightsbtn.isChecked()) {
                    for (int j = 0; j < number; j++) {
                        if (j < 32) {
                            balanceSheetLayout.getChildAt(j).setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(context, "数据加载失败了~", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

    }

    /**
     * Adds a full-width section heading, a sixteenth of the screen height tall with a 10 px top
     * margin, as one child of balanceSheetLayout.
     */
    private void gettitle(String title) {
        RelativeLayout cashtitle = new RelativeLayout(this);
        android.widget.RelativeLayout.LayoutParams p8 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        balanceSheetLayout.addView(cashtitle, p8);

        TextView titleTextView = new TextView(this);
        titleTextView.setWidth(screenWidth);
        titleTextView.setHeight(screenHeigh / 16);
        titleTextView.setTextSize(14);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setPadding(20, 0, 0, 0);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setBackgroundResource(android.R.color.white);
        LayoutParams p9 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p9.setMargins(0, 10, 0, 0);
        cashtitle.addView(titleTextView, p9);
    }

    /**
     * Adds one account row as a single child. ct is the zero-based array index and is shown as ct
     * + 1, so numbering runs from 1 to 53 across all sections. The number and name fill the full
     * row height of an eighth of the screen. The opening and closing amounts stack to their right
     * as two lines, each a sixteenth minus one pixel tall.
     */
    private void getdata(int ct, String nr, double nc, double qm) {
        RelativeLayout cashTable = new RelativeLayout(this);
        LayoutParams p1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        balanceSheetLayout.addView(cashTable, p1);

        TextView count = new TextView(this);
        count.setId(1);
        count.setWidth(screenWidth / 12);
        count.setHeight(screenHeigh / 8);
        count.setText((ct + 1) + ".");
        // ct is never negative here, so the two branches alternate the number colour between even
        // and odd rows.
        if (ct % 2 == 0) {
            count.setTextColor(0xff006633);
        } else if (ct % 2 == 1) {
            count.setTextColor(0xffffcc99);
        }
        count.setTextSize(12);
        count.setPadding(20, 0, 0, 0);
        count.setGravity(Gravity.CENTER_VERTICAL);
        count.setBackgroundResource(android.R.color.white);
        LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p2.setMargins(0, 10, 0, 0);
        cashTable.addView(count, p2);

        TextView neirong = new TextView(this);
        neirong.setId(2);
        neirong.setWidth(screenWidth * 5 / 12);
        neirong.setHeight(screenHeigh / 8);
        neirong.setText(nr);
        neirong.setTextColor(Color.BLACK);
        neirong.setTextSize(13);
        neirong.setPadding(0, 0, 10, 0);
        neirong.setGravity(Gravity.CENTER_VERTICAL);
        neirong.setBackgroundResource(android.R.color.white);
        LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p3.setMargins(0, 10, 0, 0);
        p3.addRule(RelativeLayout.RIGHT_OF, 1);
        cashTable.addView(neirong, p3);

        TextView nianchu = new TextView(this);
        nianchu.setId(3);
        nianchu.setWidth(screenWidth / 7);
        // One pixel less than a sixteenth lets the two stacked lines plus the 2 px gap match the
        // eighth-height number cell. On a 1920 px screen that is 119 + 2 + 119 = 240.
        nianchu.setHeight(screenHeigh / 16 - 1);
        nianchu.setText("年初");
        nianchu.setTextSize(13);
        nianchu.setTextColor(Color.BLACK);
        nianchu.setGravity(Gravity.CENTER_VERTICAL);
        nianchu.setBackgroundResource(android.R.color.white);
        LayoutParams p4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p4.setMargins(0, 10, 0, 0);
        p4.addRule(RelativeLayout.RIGHT_OF, 2);
        cashTable.addView(nianchu, p4);

        TextView ncje = new TextView(this);
        ncje.setId(4);
        ncje.setWidth(screenWidth * 3 / 7);
        ncje.setHeight(screenHeigh / 16 - 1);
        // A zero balance leaves the cell blank instead of showing 0, and negative values are drawn
        // in red. BigDecimal.valueOf goes through Double.toString, and toPlainString drops
        // exponent notation, so 1.0E7 is shown as 10000000.
        if (nc != 0)
            ncje.setText(BigDecimal.valueOf(nc).toPlainString());
        if (nc < 0) {
            ncje.setTextColor(Color.RED);
        } else {
            ncje.setTextColor(Color.BLACK);
        }
        ncje.setTextSize(13);
        ncje.setGravity(Gravity.CENTER);
        ncje.setBackgroundResource(android.R.color.white);
        LayoutParams p5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p5.setMargins(0, 10, 0, 0);
        p5.addRule(RelativeLayout.RIGHT_OF, 3);
        cashTable.addView(ncje, p5);

        TextView qimo = new TextView(this);
        qimo.setId(5);
        qimo.setWidth(screenWidth / 7);
        qimo.setHeight(screenHeigh / 16 - 1);
        qimo.setText("期末");
        qimo.setTextSize(13);
        qimo.setTextColor(Color.BLACK);
        qimo.setGravity(Gravity.CENTER_VERTICAL);
        qimo.setBackgroundResource(android.R.color.white);
        LayoutParams p6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed below the opening label and aligned with its left edge, so the closing pair forms
        // a second line under the first.
        p6.addRule(RelativeLayout.BELOW, 3);
        p6.addRule(RelativeLayout.ALIGN_LEFT, 3);
        p6.setMargins(0, 2, 0, 0);
        cashTable.addView(qimo, p6);

        TextView qmje = new TextView(this);
        qmje.setId(6);
        qmje.setWidth(screenWidth * 3 / 7);
        qmje.setHeight(screenHeigh / 16 - 1);
        if (qm != 0)
            qmje.setText(BigDecimal.valueOf(qm).toPlainString());
        if (qm < 0) {
            qmje.setTextColor(Color.RED);
        } else {
            qmje.setTextColor(Color.BLACK);
        }
        qmje.setTextSize(13);
        qmje.setGravity(Gravity.CENTER);
        qmje.setBackgroundResource(android.R.color.white);
        LayoutParams p7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p7.setMargins(0, 2, 0, 0);
        // Placed below the opening amount (id 4) and to the right of the closing label (id 5),
        // which keeps both amounts in one column.
        p7.addRule(RelativeLayout.BELOW, 4);
        p7.addRule(RelativeLayout.RIGHT_OF, 5);
        cashTable.addView(qmje, p7);

    }

}
