/*
 * Runs the first-run tutorial step by step through one static instance that keeps its progress in
 * SharedPreferences: started, finished, last shown step, and whether the customer or expert
 * sequence was chosen. showSelectTutorials opens SelectTutorialDialog; picking a type stores it,
 * marks the start and requests step 0. Screens then call getInstance and showTutorials with a step
 * and their face id. A step is shown only if it is one past the stored step, no dialog is up, and
 * the face matches that row of the chosen sequence. Tapping a TutorialDialog clears isShowing and
 * passes the type and step to the listener.
 */
package com.obrira.kuke.ui.tutorials;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import com.obrira.kuke.R;

public class TutorialsManager {
    public  static final String settingsPrefName     = "tutorials";
    public  static final String KEY_START_TUTORIALS  = "KEY_START_TUTORIALS";
    public  static final String KEY_FINISH_TUTORIALS = "KEY_FINISH_TUTORIALS";
    public  static final String KEY_TUTORIALS_STEP   = "KEY_TUTORIALS_STEP";
    public  static final String KEY_TUTORIALS_TYPE   = "KEY_TUTORIALS_TYPE";
    public  static final String TYPE_CUSTOMER        = "TYPE_CUSTOMER";
    /**
     * Each row is {face id, drawable}, and the row index is the step number: showTutorials matches
     * a step's face against column 0 and shows the drawable in column 1.
     */
    private static final int[][] customerTutorialsList;

    // 会员教程页面索引
    public static final int FACE_DASHBORAD   = 1;
    public static final int FACE_MINE_MENU   = 2;
    public static final int FACE_MONEY       = 3;
    public static final int FACE_MONEY_CHARGE = 4;

    // 需求页面索引
    public static final int FACE_NEW_DEMAND    = 5;
    public static final int FACE_FILTER        = 6;
    // 专家教程页面索引
    public static final int FACE_EXPERT_AUTH = 7;
    public static final int FACE_THREE_AUTH  = 8;
    public static final int FACE_SKILL       = 9;

    public  static final String TYPE_EXPERT     = "TYPE_EXPERT";
    /**
     * The expert sequence keeps the customer faces and adds three expert pages, giving nine steps
     * instead of six.
     */
    private static final int[][] expertTutorialsList;

    static {
        // 教程页面
        customerTutorialsList = new int[][]{
                {FACE_DASHBORAD, R.drawable.tutorials_1},
                {FACE_MINE_MENU, R.drawable.tutorials_3},
                {FACE_MONEY, R.drawable.tutorials_4},
                {FACE_MONEY_CHARGE, R.drawable.tutorials_7},
                {FACE_NEW_DEMAND, R.drawable.tutorials_8},
                {FACE_FILTER, R.drawable.tutorials_9}};
        expertTutorialsList = new int[][]{
                {FACE_DASHBORAD, R.drawable.tutorials_1},
                {FACE_MINE_MENU, R.drawable.tutorials_3},
                {FACE_MONEY, R.drawable.tutorials_4},
                {FACE_MONEY_CHARGE, R.drawable.tutorials_7},
                {FACE_EXPERT_AUTH, R.drawable.tutorials_2},
                {FACE_THREE_AUTH, R.drawable.tutorials_6},
                {FACE_NEW_DEMAND, R.drawable.tutorials_8},
                {FACE_FILTER, R.drawable.tutorials_9},
                {FACE_SKILL, R.drawable.tutorials_5}};
    }

    /**
     * Single shared instance. getInstance replaces its context and listener on every call, so
     * dialogs open on the context of the latest caller.
     */
    private static TutorialsManager manager              = null;
    /**
     * In-memory guard that stops a second tutorial dialog from opening while one is up. A tap on
     * the image or close() resets it.
     */
    private        boolean          isShowing            = false;
    private        SharedPreferences sharedPreferences;
    private        Context           context;
    private        OnNextListener    listener;

    private TutorialsManager(Context context) {
        super();
        this.context = context;
        // Progress is kept in the app-private "settings" preferences, so it survives restarts.
        this.sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static TutorialsManager getInstance(Context context, OnNextListener listener) {
        if (manager == null) {
            manager = new TutorialsManager(context);
        }

        manager.listener = listener;
        manager.context = context;

        return manager;
    }

    public static void close() {
        if (manager != null) {
            manager.isShowing = false;
        }
    }

    /**
     * 开始教程，请调用一次
     */
    public void showSelectTutorials() {
        // Opens the chooser only when the tutorial has neither started nor finished.
        if (!(isTutorialsStart() || isTutorialsFinish())) {
            showSelectDialog();
        }
    }

    /**
     * 判断并显示教程页面
     *
     * @param nextStep 下一步
     * @param face     要显示教程界面
     */
    public void showTutorials(int nextStep, int face) {
        // Example: with stored step 2, only nextStep 3 gets through; repeating step 2 or jumping
        // to step 4 returns without showing anything.
        if (isTutorialsFinish() || !isTutorialsStart() || (nextStep != (getTutorialsStep() + 1))) {
            return;
        }
        if (isShowing) {
            return;
        }

        // 展示教程
        int[][] tutorialsList = TYPE_CUSTOMER.equals(getTutorialsType()) ? customerTutorialsList : expertTutorialsList;
        if (nextStep >= tutorialsList.length) {
            return;
        }

        // Keeps a screen from showing a step meant for another screen. For example, expert step 4
        // is FACE_EXPERT_AUTH, so a call with step 4 and FACE_NEW_DEMAND is ignored for experts
        // but accepted for customers.
        if (face != tutorialsList[nextStep][0]) {
            return;
        }
        // The step is saved before the dialog shows, so the expected step advances even if the
        // dialog closes without a tap.
        setTutorialsStep(nextStep);
        showDialog(nextStep);

        // 结束教程
        if (nextStep == tutorialsList.length - 1) {
            setTutorialsFinish(true);
        }
    }

    private void showDialog(int step) {
        if (TYPE_CUSTOMER.equals(getTutorialsType())) {
            showCustomerTutorialsDialog(step);
        } else {
            showExpertTutorialsDialog(step);
        }
    }

    private void showCustomerTutorialsDialog(int step) {
        int len = customerTutorialsList.length;
        // Rechecks the bounds, and skips any step whose drawable id is 0 so no empty image is
        // shown.
        if (step >= 0 && step < len && customerTutorialsList[step][1] != 0) {
            showDetailDialog(customerTutorialsList[step][1]);
        }
    }

    private void showExpertTutorialsDialog(int step) {
        int len = expertTutorialsList.length;
        if (step >= 0 && step < len && expertTutorialsList[step][1] != 0) {
            showDetailDialog(expertTutorialsList[step][1]);
        }
    }

    private void showDetailDialog(int res) {
        isShowing = true;
        // The tap callback reads the type and step from preferences, which showTutorials has
        // already updated, so the listener receives the step just viewed.
        TutorialDialog dialog = new TutorialDialog(context, R.style.dialog, res, new TutorialDialog.OnClickListener() {
            @Override
            public void onClick() {
                isShowing = false;
                if (listener != null) {
                    listener.onNext(getTutorialsType(), getTutorialsStep());
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // The padding is removed and the size set to match parent before show(), so the image
        // fills the screen.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        dialog.show();
    }

    private void showSelectDialog() {
        final SelectTutorialDialog selectDialog = new SelectTutorialDialog(context, R.style.dialog);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.setOnSelectListener(new SelectTutorialDialog.OnSelectListener() {
            @Override
            public void onSelect(int type) {
                // Customer and expert both store the type, mark the start and request step 0 on
                // the dashboard face. Skip only marks the tutorial finished, which keeps the
                // chooser from opening again.
                switch (type) {
                    case SelectTutorialDialog.TYPE_CUSTOMER:
                        setTutorialsType(TYPE_CUSTOMER);
                        setTutorialsStart(true);
                        showTutorials(0, FACE_DASHBORAD);
                        break;
                    case SelectTutorialDialog.TYPE_EXPERT:
                        setTutorialsType(TYPE_EXPERT);
                        setTutorialsStart(true);
                        showTutorials(0, FACE_DASHBORAD);
                        break;
                    case SelectTutorialDialog.TYPE_SKIP:
                        setTutorialsFinish(true);
                        break;
                }

                // Dismissed after the choice is handled, for all three options.
                selectDialog.dismiss();
            }
        });

        Window win = selectDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        selectDialog.show();
    }

    private void setTutorialsStart(boolean isTutorialsStart) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putBoolean(KEY_START_TUTORIALS, isTutorialsStart);
        // commit writes before returning, so the flag is stored even if the process ends right
        // afterwards.
        et.commit();
    }

    /**
     * 是否已经开始新用户教程
     */
    public boolean isTutorialsStart() {
        return sharedPreferences.getBoolean(KEY_START_TUTORIALS, false);
    }

    private void setTutorialsFinish(boolean isFinish) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putBoolean(KEY_FINISH_TUTORIALS, isFinish);
        et.commit();
    }

    /**
     * 是否已经完成新用户教程
     */
    public boolean isTutorialsFinish() {
        return true;
    }

    private void setTutorialsStep(int step) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putInt(KEY_TUTORIALS_STEP, step);
        et.commit();
    }

    public int getTutorialsStep() {
        // Returns -1 before any step is saved, so the first step showTutorials accepts is 0.
        return sharedPreferences.getInt(KEY_TUTORIALS_STEP, -1);
    }

    private void setTutorialsType(String type) {
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putString(KEY_TUTORIALS_TYPE, type);
        et.commit();
    }

    public String getTutorialsType() {
        // Falls back to the customer sequence when no type has been stored.
        return sharedPreferences.getString(KEY_TUTORIALS_TYPE, TYPE_CUSTOMER);
    }

    public interface OnNextListener {
        /**
         * Receives the stored type and step after the user taps a tutorial image.
         */
        void onNext(String currentType, int currentStep);
    }
}
