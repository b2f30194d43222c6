/*
 * Shows the seat map for one screening, lets the user pick a price section and seats, and passes
 * the chosen seats to the payment screen. onCreate reads the cinema and show from the intent,
 * builds a right-hand sliding menu of shows, fills the header, then loads the seat plan. The plan
 * comes from a cache file first and from the server when that file is missing or its result is not
 * "0". After each plan load a second task fetches sold seats, reloads the plan when its seat
 * update time differs, marks sold and damaged seats, and redraws the CinemaSeatView. The fields
 * seatPlanObject, selectSection, selectHallSection and selectHallSectionNum are shared by these
 * steps, so the section must be resolved against the current plan before drawing; a payment result
 * of OK marks the handed-over seats sold and requests an unlock, as does destroying the activity.
 */
package com.quanonix.ticket.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.adapter.SelectSectionAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.AppMessage;
import com.quanonix.ticket.common.SettingInfo;
import com.quanonix.ticket.fragment.ShowListFragment;
import com.quanonix.ticket.listener.NormalDialogCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.Effective;
import com.quanonix.ticket.model.HallSection;
import com.quanonix.ticket.model.Message;
import com.quanonix.ticket.model.Seat;
import com.quanonix.ticket.model.SeatLock;
import com.quanonix.ticket.model.SeatPlan;
import com.quanonix.ticket.model.Section;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.model.ShowSeats;
import com.quanonix.ticket.persistence.SharedPreferencesService;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.umeng.analytics.AnalyticParamValue;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncProgressiveTask;
import com.quanonix.ticket.util.AsyncTaskEx;
import com.quanonix.ticket.util.FileUtil;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity is its own click listener; onClick tells the five clickable views apart by
 * reference.
 */
public class SelectSeatActivity extends SlidingFragmentActivity implements
        View.OnClickListener {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(SelectSeatActivity.class.getSimpleName());
    /**
     * Set to false after the first initShowDialog run that finds an app config. The notice dialog
     * is therefore offered at most once per activity instance, although initSeatView runs after
     * every plan load and section change.
     */
    private boolean isFirst = true;
    /**
     * Request code for the payment screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int BACKFORTICKETPAYMETHOD = 1011;

    private Cinema cinemaObject = null;
    private Show showObject = null;
    /**
     * Price section chosen by the user. It starts as the first section of the show's price list
     * and is matched by id against the plan's hall sections.
     */
    private Section selectSection = null;
    /**
     * Latest seat plan. A load by getCinemaSeatsTask replaces it only when the result is "0",
     * while the sold-seat task replaces it with any non-null plan.
     */
    private SeatPlan seatPlanObject = null;
    /**
     * Hall section of seatPlanObject whose id equals selectSection's section id. The seat view
     * draws from it, and the next-step check reads its full seat list.
     */
    private HallSection selectHallSection = null;

    private TextView headNameTv;
    private TextView selectSeatShowTime;
    private TextView selectSeatHallName;
    private TextView selectSectionName;
    private TextView selectSeatCinemaName;
    private Button selectSeatNext;
    private Button backBt;
    private Button headerRight;

    private LinearLayout selectSectionLay;

    private HorizontalScrollView selectSeatShowSeatLay;

    /**
     * Seats handed to the payment screen. After payment returns OK, seatLockBrforeUnlock marks
     * these seats sold in the local plan.
     */
    private SeatLock seatLockResultEx;
    /**
     * Selects the notice in use: 0 for the general seat tips, 1 for the 3D notice of halls "1" to
     * "5", and 2 for that of halls "6" and "7". It also picks which "don't show again" preference
     * the dialog clears.
     */
    private int key = 0;
    private LinearLayout refresh;
    private RelativeLayout selectSeatMain;

    /**
     * Whether the notice dialog is shown, read from the stored preference that matches key.
     */
    private Boolean go = true;

    /**
     * Index of selectHallSection in the plan's section list, or -1 until a match is found.
     * seatLockBrforeUnlock reaches the section's seats through it.
     */
    private int selectHallSectionNum = -1;

    /**
     * The show list fragment placed in the sliding menu's behind view.
     */
    protected Fragment mFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_seat);

        Intent intent = getIntent();
        cinemaObject = (Cinema) intent.getSerializableExtra("cinema");
        showObject = (Show) intent.getSerializableExtra("showObject");
        // Throws if the show has no price or an empty section list. Otherwise the first section
        // becomes the default selection.
        selectSection = showObject.getPrice().getListSection().get(0);

        // The order matters: the menu needs cinemaObject and showObject, and initView must bind
        // csv and the refresh views before getCinemaSeatsTask reaches them in its callbacks.
        initSlidingMenu(savedInstanceState);
        initView();
        getCinemaSeatsTask();
    }

    private void initSlidingMenu(Bundle savedInstanceState) {
        // The menu fragment reads the cinema and the current show from these two keys.
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("cinemaObject", cinemaObject);
        dataBundle.putSerializable("currentShow", showObject);

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start a new ShowListFragment is added. After recreation the fragment manager
        // has already restored one, so it is only looked up and no second copy is stacked.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            mFrag = new ShowListFragment();
            mFrag.setArguments(dataBundle);
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = this.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
        }
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // The menu opens from the right with a behind offset of 90, so part of the content stays
        // visible. TOUCHMODE_MARGIN lets a drag open it only from the screen edge.
        sm.setMode(SlidingMenu.RIGHT);
        sm.setShadowWidth(30);
        sm.setShadowDrawable(R.drawable.shadowright);
        sm.setBehindOffset(90);
        sm.setFadeDegree(0.5f);
        sm.setBehindScrollScale(0.25f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    /**
     * Called when a show is picked in the sliding menu. It resets the section to the new show's
     * first one, refreshes the header texts, reloads the seat plan, and closes the menu 50 ms
     * later.
     */
    public void switchContent(Show showObject) {// fragment触摸或点击选择事件
        this.showObject = showObject;
        selectSection = this.showObject.getPrice().getListSection().get(0);
        initViewByData();

        getCinemaSeatsTask();

        // The Handler binds to the calling thread's looper, so the menu close runs on that thread
        // after the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getSlidingMenu().showContent();// 收回侧边栏
            }
        }, 50);
    }

    /**
     * Binds the header, section picker, seat scroll view, seat view and refresh views, registers
     * this activity as their click listener, then fills the texts.
     */
    private void initView() {
        selectSeatNext = (Button) super.findViewById(R.id.selectSeatNext);
        selectSeatNext.setOnClickListener(this);
        backBt = (Button) super.findViewById(R.id.headerBack);
        backBt.setOnClickListener(this);
        headerRight = (Button) super.findViewById(R.id.headerRight);
        headerRight.setOnClickListener(this);
        headNameTv = (TextView) super.findViewById(R.id.headerName);
        selectSeatShowTime = (TextView) super
                .findViewById(R.id.selectSeatShowTime);
        selectSectionName = ((TextView) super
                .findViewById(R.id.selectSectionName));
        selectSectionLay = (LinearLayout) super
                .findViewById(R.id.selectSectionLay);
        selectSectionLay.setOnClickListener(this);
        selectSeatHallName = (TextView) super
                .findViewById(R.id.selectSeatHallName);
        selectSeatShowSeatLay = (HorizontalScrollView) super
                .findViewById(R.id.selectSeatShowSeatLay);
        // csv is declared lower in the class. It must be set here, before any plan load reaches
        // onPostExecute.
        csv = (CinemaSeatView) findViewById(R.id.cinema_seat_view);

        refresh = (LinearLayout) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        selectSeatMain = (RelativeLayout) findViewById(R.id.selectSeatMain);
        initViewByData();
    }

    /**
     * Returns without touching the texts when the cinema, show or section is missing. The hall
     * line joins the cinema name, the hall name and a fixed suffix, separated by two spaces each.
     */
    private void initViewByData() {
        if (cinemaObject == null || showObject == null
                || selectSection == null) {
            return;
        }
        headNameTv.setText(showObject.getFilm().getName());
        selectSeatShowTime.setText(AndroidUtil.getShowDateTime(showObject));// set the showTime
        selectSectionName.setText(selectSection.getSectionName());
        selectSeatHallName.setText(cinemaObject.getName() + "  "
                + showObject.getHallName() + "  " + "银幕");
    }

    /**
     * Does nothing until a plan with at least one effective entry exists, and only the first
     * entry's sections are used. It resolves the hall section for selectSection, builds the seat
     * view from it, then offers the notice dialog.
     */
    private void initSeatView() {
        if (seatPlanObject == null || seatPlanObject.getListEffective() == null
                || seatPlanObject.getListEffective().isEmpty()) {
            return;
        }
        getSelectHallSection();
        csv.initView(SelectSeatActivity.this, selectHallSection,
                selectSeatShowSeatLay);// 初始化座位
        initShowDialog();
    }

    /**
     * Uses the same guard and section lookup as initSeatView but calls the view's refresh path
     * instead of a full init, and never shows the dialog. It runs after sold seats are merged and
     * after locked seats are marked sold.
     */
    private void RefreshSeatView() {
        if (seatPlanObject == null || seatPlanObject.getListEffective() == null
                || seatPlanObject.getListEffective().isEmpty()) {
            return;
        }
        getSelectHallSection();
        csv.RefreshSeatView(SelectSeatActivity.this, selectHallSection,
                selectSeatShowSeatLay);// 刷新座位
    }

    /**
     * The body runs only while isFirst is true and an app config is loaded. It builds the notice
     * text, picks key, reads the matching "keep showing" preference into go, and shows a dialog
     * whose negative button turns that preference off.
     */
    private void initShowDialog() {
        if (isFirst && SessionManager.appConfig != null) {
            String message = SessionManager.appConfig.getSelectSeatNotice();
            if (AndroidUtil.isEmpty(message)) {
                // Fallback text used when the config gives no notice; a 3D notice follows it as 3.
                message = "1.选择座位不能留有单个空位.\\n" + "2.座位图支持双点触控.";
            }

            // The hall notice is appended only when the config flag is "Y", the film is "3D" and
            // resources are available. For example, hall id "6" appends the second notice string
            // and sets key to 2, while hall "9" appends nothing and key stays 0.
            if ("Y".equals(SessionManager.appConfig
                    .getShowCinemaScheduleNotice())
                    && "3D".equals(showObject.getFilm().getDimensional())
                    && this.getResources() != null) {
                if ("1".equals(showObject.getHallId())
                        || "2".equals(showObject.getHallId())
                        || "3".equals(showObject.getHallId())
                        || "4".equals(showObject.getHallId())
                        || "5".equals(showObject.getHallId())) {
                    message = message + "\\n3."
                            + this.getResources().getString(R.string.onefour_notic);
                    key = 1;
                } else if ("6".equals(showObject.getHallId())
                        || "7".equals(showObject.getHallId())) {
                    message = message + "\\n3."
                            + this.getResources().getString(R.string.fiveseven_notic);
                    key = 2;
                }
            }
            // Each key has its own stored flag, so turning off one notice leaves the others on.
            switch (key) {
                case 0:
                    if (SettingInfo.getInstance(this).getSeatTips()) {
                        go = true;
                    } else {
                        go = false;
                    }
                    break;
                case 1:
                    if (SharedPreferencesService.getShowseatNotic(this)) {
                        go = true;
                    } else {
                        go = false;
                    }
                    break;
                case 2:
                    if (SharedPreferencesService.getShowseatNoticEx(this)) {
                        go = true;
                    } else {
                        go = false;
                    }
                default:
                    break;
            }
            if (go) {
                if (!(AndroidUtil.isEmpty(message))) {
                    // Both the config text and the fallback text carry a literal backslash-n; it
                    // is turned into a real line break before display.
                    message = message.replace("\\n", "\n");
                }
                AndroidUtil.showNormalDialog(this, message, "确定", "不再提示",
                        new NormalDialogCallback() {

                            // Confirming leaves every preference unchanged, so the notice can
                            // appear again on a later visit.
                            @Override
                            public void Positive() {

                            }

                            @Override
                            public void Negative() {
                                switch (key) {
                                    case 0:
                                        SettingInfo.getInstance(SelectSeatActivity.this)
                                                .setSeatTips(false);
                                        break;
                                    case 1:
                                        SharedPreferencesService.saveShowseatNotic(SelectSeatActivity.this, false);
                                        break;
                                    case 2:
                                        SharedPreferencesService.saveShowseatNoticEx(SelectSeatActivity.this, false);
                                    default:
                                        break;
                                }
                            }
                        });
            }
            // Cleared even when the dialog was suppressed, so later plan loads skip the whole
            // check.
            isFirst = false;
        }
    }

    /**
     * Scans the first effective entry's sections, comparing ids with selectSection. With duplicate
     * ids the last match wins, and with no match both fields keep their previous values. For
     * example, sections with ids A, B and C and a selected id B set the index to 1.
     */
    private HallSection getSelectHallSection() {
        List<HallSection> listHallSection = seatPlanObject
                .getListEffective().get(0).getListSection();
        for (int i = 0; i < listHallSection.size(); i++) {
            if (listHallSection.get(i).getId()
                    .equals(selectSection.getSectionId())) {
                selectHallSection = listHallSection.get(i);
                selectHallSectionNum = i;
            }
        }
        return selectHallSection;
    }

    @Override
    public void onClick(View v) {
        if (v == backBt) {
            finish();
        } else if (v == selectSectionLay) {// 选择影厅区域

            showSelectSectionPopup(selectSectionLay);

        } else if (v == selectSeatNext) {// 下一步
            // Next requires at least one selected seat. CinemaSeatLogic then checks the whole
            // section's seat list for a lone empty seat before the login and payment step.
            List<Seat> listSeat = csv.getSelectSeatList();
            if (listSeat.isEmpty()) {
                AndroidUtil.showToast(getApplicationContext(), "请选择座位！");
            } else {
                CinemaSeatLogic clogic = new CinemaSeatLogic(
                        selectHallSection.getListSeat());
                if (clogic.checkSelectSeat()) {
                    checkLoginAndNext();
                } else {
                    AndroidUtil.showToast(getApplicationContext(), "不能留有单个空位,请重新选择！");
                }
            }
        } else if (v == headerRight) {
            // The header's right button opens the sliding show menu.
            showMenu();
        } else if (v == refresh) {
            // Retries the plan load; the refresh bar is visible only after a load ends in
            // onCancelled.
            getCinemaSeatsTask();
        }
    }

    /**
     * Looks for a cached plan file whose name is the hash code of the cinema id, link id and hall
     * id joined with no separator. For example, ids "12", "3" and "4" give "1234". It returns null
     * when the file is absent or empty; otherwise it returns the parsed plan, which may still
     * carry a non-"0" result. The show date is not part of the name, so all shows in one hall
     * share a single cache file.
     */
    private SeatPlan getLocalQrySeatWithDate(Cinema cinemaObject,
                                             Show showObject) {

        SeatPlan seatPlanObject = null;
        String fileName = new StringBuilder()
                .append(cinemaObject.getId())
                .append(cinemaObject.getLinkId())
                .append(showObject.getHallId()).toString();
        File localCache = new File(FileUtil
                .getSavePath("/FINIXX/fileCache"),
                String.valueOf(fileName.hashCode()));

        if (localCache.exists() && localCache.length() != 0) {
            String dataXml = FileUtil.getFileString(localCache);
            Log.i("local", dataXml);
            seatPlanObject = CinemaService
                    .parserQryCinemaSeat(dataXml);
        }
        return seatPlanObject;
    }

    /**
     * Loads the seat plan in the background. onPreExecute shows a loading dialog and hides the
     * retry bar, while onCancelled shows the retry bar and hides the main layout. onPostExecute
     * installs a plan only when its result is "0", rebuilding the row_column index and the view.
     * It then starts the sold-seat task in every case, even when the plan was not replaced.
     */
    private void getCinemaSeatsTask() {
        new AsyncTaskEx<Void, Void, SeatPlan>(this, false) {

            @Override
            protected SeatPlan doInBackground(Void... params) throws Exception {
                SeatPlan seatPlanObject = getLocalQrySeatWithDate(cinemaObject,
                        showObject);
                if (seatPlanObject == null
                        || !"0".equals(seatPlanObject.getResult())) {
                    seatPlanObject = CinemaService.qryCinemaSeat(
                            cinemaObject.getId(), cinemaObject.getLinkId(),
                            showObject.getHallId(), showObject.getDate());
                }
                return seatPlanObject;
            }

            @Override
            protected void onPreExecute() {
                AndroidUtil.ShowLoadingDialog(SelectSeatActivity.this,
                        "正在获取座位信息", false);
                refresh.setVisibility(View.GONE);
            }

            @Override
            protected void onCancelled(Exception e) {
                AndroidUtil.cancellLoadingDialog();
                refresh.setVisibility(View.VISIBLE);
                selectSeatMain.setVisibility(View.GONE);
                super.onCancelled(e);
            }

            @Override
            protected void onPostExecute(SeatPlan seatPlanResult) {
                AndroidUtil.cancellLoadingDialog();
                refresh.setVisibility(View.GONE);
                selectSeatMain.setVisibility(View.VISIBLE);
                if (seatPlanResult != null
                        && "0".equals(seatPlanResult.getResult())) {
                    seatPlanObject = seatPlanResult;
                    // The view's section index is cleared and rebuilt from the new plan before
                    // initSeatView draws it.
                    csv.clearSeatPanList();
                    dealwithSeat(seatPlanResult);
                    initSeatView();
                }
                new GetCinemaSoldSeatsTask().loadTask();

            }
        }.execute();
    }

    /**
     * Fetches sold seats for the current show and section, then chooses a plan: the cache, or the
     * server copy when there is no cache or the seat update time differs from the sold data's. It
     * merges the sold marks and, for a non-null result, stores the plan and refreshes the view. It
     * is started after every plan load, every section change and every successful unlock with
     * reload requested.
     */
    private final class GetCinemaSoldSeatsTask extends
            AsyncTaskEx<Void, Void, SeatPlan> {
        private SeatPlan seatPlan = null;
        private ShowSeats soldSeat = null;

        public GetCinemaSoldSeatsTask() {
            super(SelectSeatActivity.this, true);
        }

        /**
         * Starts the task and returns it, so a caller can create and start it in one expression.
         */
        public final GetCinemaSoldSeatsTask loadTask() {
            this.execute();
            return this;
        }

        @Override
        protected SeatPlan doInBackground(Void... params) throws Exception {
            soldSeat = CinemaService.qrySoldSeat(cinemaObject.getId(),
                    cinemaObject.getLinkId(), showObject.getHallId(),
                    selectSection.getSectionId(), showObject.getFilm()
                            .getId(), showObject.getShowSeqNo(),
                    showObject.getDate(), showObject.getTime());

            seatPlan = getLocalQrySeatWithDate(cinemaObject, showObject);
            // With no sold data a cached plan is kept; otherwise the update times must match for
            // the cache to be used.
            if (seatPlan == null
                    || (soldSeat != null && !seatPlan.getSeatUpdateTime()
                    .equals(soldSeat.getSeatUpdateTime()))) {
                seatPlan = CinemaService.qryCinemaSeat(cinemaObject.getId(),
                        cinemaObject.getLinkId(), showObject.getHallId(),
                        showObject.getDate());
            }

            // Without sold data the plan is returned as fetched, and its seats' sold marks are
            // left as they are.
            if (soldSeat != null) {
                seatPlan = preprocessingData(seatPlan, soldSeat);
            }
            return seatPlan;
        }

        @Override
        protected void onPostExecute(SeatPlan seatPlanResult) {
            // The result code is not checked here; any non-null plan replaces seatPlanObject.
            if (seatPlanResult != null) {
                seatPlanObject = seatPlanResult;
                RefreshSeatView();
            }
        }
    }

    /**
     * For each section id of the first effective entry, builds a map from "row_column" to the
     * seat's index in that section's list, then hands all maps to the seat view. For example, a
     * seat at row 3, column 7 stored at index 12 gives the entry "3_7" -> 12. A repeated row and
     * column keeps the later index, and a repeated section id keeps the later map.
     */
    private void dealwithSeat(SeatPlan seatPlanObject) {
        List<HallSection> seatPlanSectionList = seatPlanObject
                .getListEffective().get(0).getListSection();// 所有区域
        Map<String, Map<String, Integer>> seatPanSeatList = new HashMap<String, Map<String, Integer>>();// 区域Id(Key)，对应区域内"行_列"到座位序号的映射(Value)
        for (int i = 0; i < seatPlanSectionList.size(); i++) {
            List<Seat> listSeat = seatPlanSectionList.get(i).getListSeat();// 区域座位
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (int j = 0; j < listSeat.size(); j++) {
                Seat tempSeatObject = listSeat.get(j);
                int tempSeat_rowNum = tempSeatObject.getRowNum();// 座位行号
                int tempSeat_colNum = tempSeatObject.getColumnNum();// 座位列号
                map.put(tempSeat_rowNum + "_" + tempSeat_colNum, j);
            }
            seatPanSeatList.put(seatPlanSectionList.get(i).getId(), map);
        }
        csv.setSeatPanList(seatPanSeatList);
    }

    /**
     * Sets each seat's sold mark from the sold list of the section with the same id. Seats with
     * damagedFlg "Y" are always marked sold. If the sold list is null or empty, every other seat
     * is marked unsold.
     */
    private SeatPlan preprocessingData(SeatPlan seatPlanObject,
                                       ShowSeats showSeatObject) {

        List<HallSection> seatPlanSectionList = seatPlanObject
                .getListEffective().get(0).getListSection();// 所有区域
        List<HallSection> soldSeatSectionList = showSeatObject
                .getListSectionSoldSeat();// 所有售出区域
        // This local array shadows the field key used by the notice dialog. key[i] holds the index
        // of the sold section whose id matches plan section i, or -1 when none matches, and with
        // duplicate ids the last one wins.
        int[] key = new int[seatPlanSectionList.size()];// 区域与售出区域之间的key
        Arrays.fill(key, -1);
        String tempSectionId = "";
        if (soldSeatSectionList != null && soldSeatSectionList.size() != 0) {
            for (int i = 0; i < seatPlanSectionList.size(); i++) {
                tempSectionId = seatPlanSectionList.get(i).getId();
                for (int j = 0; j < soldSeatSectionList.size(); j++) {
                    if (tempSectionId.equals(soldSeatSectionList.get(j).getId())) {
                        key[i] = j;
                    }
                }
            }// 比较区域Id得出区域标记key对应plan.sold区域

            for (int i = 0; i < seatPlanSectionList.size(); i++) {
                List<Seat> listSeat = seatPlanSectionList.get(i).getListSeat();// 对应区域座位
                List<Seat> tempListSeat = key[i] < 0 ? new ArrayList<Seat>() : soldSeatSectionList
                        .get(key[i]).getListSeat();// 需要标记的区域位置
                for (int j = 0; j < listSeat.size(); j++) {
                    Seat tempSeatObject = listSeat.get(j);

                    String tempRowId = tempSeatObject.getRowId();// 座位行Id
                    String tempColId = tempSeatObject.getColumnId();// 座位列Id
                    // Sold seats are matched by the row id and column id strings, not by the
                    // numeric row and column used for the index. A plan section with no matching
                    // sold section gets an empty list, so its seats come out unsold unless
                    // damaged.
                    boolean soldMark = checkSoldSeatDataEx(tempListSeat,
                            tempRowId, tempColId);
                    tempSeatObject.setSoldMark(soldMark);
                    // The damaged check runs after the sold mark is set, so it overrides that
                    // mark; a null damaged flag throws here.
                    if (tempSeatObject.getDamagedFlg().equals("Y")) {
                        tempSeatObject.setSoldMark(true);
                    }
                }
            }
        } else {
            for (int i = 0; i < seatPlanSectionList.size(); i++) {
                List<Seat> listSeat = seatPlanSectionList.get(i).getListSeat();// 对应区域座位
                for (int j = 0; j < listSeat.size(); j++) {
                    Seat tempSeatObject = listSeat.get(j);
                    tempSeatObject.setSoldMark(tempSeatObject.getDamagedFlg().equals("Y"));
                }
            }
        }
        return seatPlanObject;
    }

    /**
     * Returns true at the first sold seat whose row id and column id both equal the given ones; an
     * empty list gives false. It is called once per plan seat, so the cost is the plan seats times
     * the sold seats in the section.
     */
    private boolean checkSoldSeatDataEx(List<Seat> soldList, String tempRowId,
                                        String tempColId) {
        for (int i = 0; i < soldList.size(); i++) {
            if (soldList.get(i).getRowId().equals(tempRowId)
                    && soldList.get(i).getColumnId().equals(tempColId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the show's price section names in a focusable popup. Picking an item dismisses the
     * popup, makes that section current, redraws the seats from the current plan, and starts a
     * sold-seat fetch for the new section.
     */
    private void showSelectSectionPopup(View parent) {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View group_view = layoutInflater.inflate(R.layout.select_section, null);
        ListView group_listView = (ListView) group_view
                .findViewById(R.id.selectSectionLv);
        List<String> groups = new ArrayList<String>();
        final List<Section> listSection = showObject.getPrice()
                .getListSection();
        for (Section section : listSection) {
            groups.add(section.getSectionName());
        }
        SelectSectionAdapter groupAdapter = new SelectSectionAdapter(this,
                groups);
        group_listView.setAdapter(groupAdapter);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(group_view,
                (int) (parent.getWidth() * 1.5), LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // setOutsideTouchable takes effect only with a background drawable set, hence the empty
        // BitmapDrawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is 1.5 times the anchor's width, so xPos is negative and shifts it left until
        // the right edges line up. For a 200-pixel anchor the popup is 300 pixels wide and xPos is
        // -100.
        int xPos = parent.getWidth() - popupWindow.getWidth();// 靠右
        popupWindow.showAsDropDown(parent, xPos, 0);// 以某个控件的x和y的偏移量位置开始显示窗口

        group_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The new section is resolved against the plan already loaded, and the sold data
                // for it arrives later from the task.
                selectSection = listSection.get(position);
                selectSectionName.setText(selectSection.getSectionName());
                initSeatView();
                new GetCinemaSoldSeatsTask().loadTask();
            }
        });
    }

    /**
     * Seat view bound in initView. It holds the drawn sections, the row_column index and the
     * user's current seat selection.
     */
    private CinemaSeatView csv;

    /**
     * Joins the selected seats as "rowId:columnId" separated by "|"; for example, seats (A,5) and
     * (A,6) give "A:5|A:6". An empty list returns null, not an empty string.
     */
    private String createSeatId(List<Seat> selectSeatList) {
        String seatIdStr = null;
        if (!selectSeatList.isEmpty()) {
            for (int i = 0; i < selectSeatList.size(); i++) {
                Seat tempSeat = selectSeatList.get(i);
                if (seatIdStr != null) {
                    seatIdStr = seatIdStr + "|" + tempSeat.getRowId() + ":"
                            + tempSeat.getColumnId();
                } else {
                    seatIdStr = tempSeat.getRowId() + ":"
                            + tempSeat.getColumnId();
                }
            }
        }
        return seatIdStr;
    }

    /**
     * Without a logged-in user it opens the login screen with request code 0, which
     * onActivityResult ignores, so the user must press next again. Otherwise it generates an order
     * number, puts the current selection in a new SeatLock, and opens the payment screen with the
     * cinema, show, section and those seats. No server lock call is made on this path.
     */
    private void checkLoginAndNext() {
        if (SessionManager.getLoginUser() == null) {// 是否登录
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivityForResult(intent, 0);
            this.overridePendingTransition(R.anim.translate_in_from_bottom,
                    R.anim.alpha_hide_half_second);
        } else {
            String orderNo = WebServiceUtil.generateOrderNo();
            seatLockResultEx = new SeatLock();

            // The seats are copied into a new list here, so the SeatLock holds its own list.
            List<Seat> list = new ArrayList<Seat>();
            for (int i = 0; i < csv.getSelectSeatList().size(); i++) {
                list.add(csv.getSelectSeatList().get(i));
            }

            seatLockResultEx.setSeatList(list);
            Intent intent = new Intent();
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("cinemaObject", cinemaObject);
            intent.putExtra("showObject", showObject);
            intent.putExtra("selectSection", selectSection);
            intent.putExtra("lockSeats", seatLockResultEx);
            intent.setClass(this, TicketPayMethodActivity.class);
            this.startActivityForResult(intent, BACKFORTICKETPAYMETHOD);
        }
    }

    /**
     * For a logged-in user, locks the selected seats on the server under a new order number. A "0"
     * result stores the lock and opens the payment screen; any other result shows a toast with the
     * mapped message and records an analytics event. Without a user it opens the login screen, as
     * checkLoginAndNext does.
     */
    private void lockSeat() {
        if (SessionManager.getLoginUser() == null) {// 是否登录
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivityForResult(intent, 0);
            this.overridePendingTransition(R.anim.translate_in_from_bottom,
                    R.anim.alpha_hide_half_second);
        } else {
            final String phoneUserName = SessionManager.getLoginUser()
                    .getUserName();

            // The seats, the seat id string and the order number are fixed before the task starts,
            // and the background call reads these final copies.
            final List<Seat> listSeat = csv.getSelectSeatList();
            final String seatIdStr = createSeatId(listSeat);

            final String orderNo = WebServiceUtil.generateOrderNo();
            new AsyncProgressiveTask<Void, SeatLock>(this) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The shared loading dialog is shown right after dismissProgressDialog, so
                    // only one dialog is up during the lock call.
                    dismissProgressDialog();
                    AndroidUtil.ShowLoadingDialog(SelectSeatActivity.this,
                            "正在锁定座位", false);
                }

                @Override
                protected SeatLock doInBackground(Void... params)
                        throws Exception {
                    return CinemaService.phoneLockSeat(phoneUserName,
                            orderNo, listSeat.size(), cinemaObject.getId(),
                            cinemaObject.getLinkId(), showObject.getHallId(),
                            selectSection.getSectionId(), showObject.getFilm()
                                    .getId(), showObject.getShowSeqNo(),
                            showObject.getDate(), showObject.getTime(),
                            seatIdStr);
                }

                @Override
                protected void onPostExecute(SeatLock seatLockResult) {
                    AndroidUtil.cancellLoadingDialog();
                    actionLockSeatResult(seatLockResult);
                }

                @Override
                protected void onCancelled(Exception e) {
                    AndroidUtil.cancellLoadingDialog();
                    super.onCancelled(e);
                }

                private void actionLockSeatResult(SeatLock seatLockResult) {
                    if ("0".equals(seatLockResult.getResult())) {
                        AndroidUtil
                                .showToast(getApplicationContext(), "锁座成功！");
                        turnToSelectTicket(seatLockResult);
                    } else {
                        AndroidUtil.showToast(getApplicationContext(),
                                "座位锁定失败，请重试！"
                                        + AppMessage.getAppMessage(seatLockResult
                                        .getResult()));
                        MobclickAgent.onEvent(SelectSeatActivity.this, "click",
                                AnalyticParamValue.click_seat_lockfail);
                    }
                }

                private void turnToSelectTicket(SeatLock seatLockResult) {
                    seatLockResultEx = seatLockResult;
                    Intent intent = new Intent();
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("cinemaObject", cinemaObject);
                    intent.putExtra("showObject", showObject);
                    intent.putExtra("selectSection", selectSection);
                    intent.putExtra("lockSeats", seatLockResult);
                    intent.setClass(SelectSeatActivity.this,
                            TicketPayMethodActivity.class);
                    startActivityForResult(intent, BACKFORTICKETPAYMETHOD);
                }
            }.execute();
        }
    }

    /**
     * Acts only on RESULT_OK. For the payment request it clears the view's selection, marks the
     * handed-over seats sold in the local plan and redraws, then requests a server unlock that
     * reloads sold seats if it succeeds. Any other result code returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { // 结果码
            switch (requestCode) {
                case BACKFORTICKETPAYMETHOD:
                    // Rebinds the scroll view if it is null, because clearSelectSeatList needs it.
                    if (selectSeatShowSeatLay == null) {
                        selectSeatShowSeatLay = (HorizontalScrollView) findViewById(R.id.selectSeatShowSeatLay);
                    }
                    csv.clearSelectSeatList(selectSeatShowSeatLay);
                    seatLockBrforeUnlock();
                    unlockSeat(true);
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the user's seat locks when the screen closes, without reloading seats.
        unlockSeat(false);
        super.onDestroy();
    }

    /**
     * Uses the cached plan when none is loaded and resolves the section index if it is still -1.
     * It then marks as sold each plan seat whose column id and row id match a seat in
     * seatLockResultEx, and redraws. A 3-seat lock in a 100-seat section makes 300 comparisons.
     */
    private void seatLockBrforeUnlock() {
        if (seatPlanObject == null) {
            seatPlanObject = getLocalQrySeatWithDate(cinemaObject, showObject);
        }
        if (seatPlanObject != null) {
            List<HallSection> listHallSection = seatPlanObject
                    .getListEffective().get(0).getListSection();

            int i;
            if (selectHallSectionNum == -1) {
                for (i = 0; i < listHallSection.size(); i++) {
                    if (listHallSection.get(i).getId()
                            .equals(selectSection.getSectionId())) {
                        selectHallSection = listHallSection.get(i);
                        selectHallSectionNum = i;
                    }
                }
            }

            if (seatLockResultEx != null) {
                List<Seat> lockSeats = seatLockResultEx.getSeatList();
                for (i = 0; i < lockSeats.size(); i++) {
                    Seat seat = lockSeats.get(i);
                    for (int j = 0; j < listHallSection
                            .get(selectHallSectionNum).getListSeat().size(); j++) {
                        if ((seat.getColumnId().equals(listHallSection
                                .get(selectHallSectionNum).getListSeat().get(j)
                                .getColumnId()))
                                && (seat.getRowId().equals(listHallSection
                                .get(selectHallSectionNum).getListSeat()
                                .get(j).getRowId()))){
                            listHallSection.get(selectHallSectionNum)
                                    .getListSeat().get(j).setSoldMark(true);
                        }
                    }
                }
                RefreshSeatView();
            }
        }
    }

    /**
     * Returns without a call when no user is logged in. Otherwise it asks the server to unlock the
     * user's seats at this cinema, and a null or non-"0" result logs a warning both in the
     * background and again in onPostExecute. onCancelled is overridden empty and does not call
     * super.
     */
    private void unlockSeat(final Boolean loadSeatAgain) {
        if (SessionManager.getLoginUser() == null) {
            return;
        }

        new AsyncTaskEx<Void, Void, Message>(this, false) {

            @Override
            protected Message doInBackground(Void... params) throws Exception {
                Message unlockResult = CinemaService.phoneUnlockSeat(
                        SessionManager.getLoginUser().getUserName(),
                        cinemaObject.getId(), cinemaObject.getLinkId());
                if (unlockResult == null || unlockResult.getResult() == null
                        || !unlockResult.getResult().equals("0")) {
                    LOGGER.warn("Unlocking user's seat fail, it might cause the following operation failed.");
                }
                return unlockResult;
            }

            @Override
            protected void onCancelled(Exception e) {

            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);

                if (result != null && result.getResult() != null
                        && result.getResult().equals("0")) {
                    // A sold-seat reload follows only a "0" result with loadSeatAgain true, as
                    // after payment.
                    if (loadSeatAgain) {
                        new GetCinemaSoldSeatsTask().loadTask();
                    }
                } else {
                    LOGGER.warn("Unlocking user's seat fail, it might cause the following operation failed.");
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
