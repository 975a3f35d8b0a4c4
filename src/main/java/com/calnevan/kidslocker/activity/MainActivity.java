/*
 * Shows the installed launcher apps so a user can pick which ones to lock, and sells upgrades that
 * raise how many can be picked. onCreate walks a gate in which language choice, password setup and
 * app preferences each redirect and finish; otherwise the lock screen is started for a result, and
 * onActivityResult starts LoadApplicationTask, whose onPostExecute fills the list and then prompts
 * for the accessibility service or for a timed block. Each toggle from the adapter arrives in
 * onApplicationChanged, which persists the locked set through saveApplication or, past three apps,
 * connects billing; checkPurchase, showSingleChoiceDialog, onPurchasesUpdated and donePurchase
 * then decide whether the toggle stands. That flow shares allowed, selectedPosition, purchaseList
 * and selectedPurchase, so onApplicationChanged must set allowed and selectedPosition before any
 * later step runs.
 */
package com.calnevan.kidslocker.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.adapter.MyListAdapter;
import com.calnevan.kidslocker.model.AppItem;
import com.calnevan.kidslocker.utils.Constants;
import com.calnevan.kidslocker.utils.HorizontalPickerViewHoursFromLayout;
import com.calnevan.kidslocker.utils.InterfaceApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives list toggles through InterfaceApplication, since the adapter is built with this
 * activity as its listener, and purchase results through PurchasesUpdatedListener, since each
 * BillingClient is built with setListener(this).
 */
public class MainActivity extends BaseActivity implements InterfaceApplication, PurchasesUpdatedListener {

    private static final String TAG = "MainActivity";
    /**
     * One shared intent that opens the system accessibility settings screen;
     * goToAccessibilitySettings reuses it on every launch.
     */
    private static final Intent sSettingsIntent =
            new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);

    @BindView(R.id.recyclerview_languages)
    RecyclerView recyclerViewApplication;
    /**
     * Backing list for myListAdapter; it is created once in onCreate, and LoadApplicationTask
     * later clears and refills it rather than replacing it.
     */
    ArrayList<AppItem> appItems;
    MyListAdapter myListAdapter;
    ProgressDialog progressDialog;
    @BindView(R.id.txt_change_settings)
    TextView txtChange;
    boolean isPasswordTestPassed = false;
    int selectedHoursForBlock = 0;
    /**
     * Package names of every included item at the most recent toggle, including the one just
     * toggled; saveApplication persists it, and the purchase checks compare its size with the
     * 10-app tier limit.
     */
    private ArrayList<String> allowed;
    /**
     * Adapter position of the item most recently toggled, used by saveApplication and by addItem
     * when a purchase permits the toggle.
     */
    private int selectedPosition;
    /**
     * Product IDs of the four upgrades: the first two are bought as one-time in-app items and the
     * two ending in _subscription as subscriptions, as the SkuType chosen in
     * showSingleChoiceDialog shows.
     */
    private final String productIDUnlock10Apps = "kidslock_unlock_upto10apps";
    private final String productIDUnlockUnlimitedApps = "kidslock_unlock_unlimitedapps";
    private final String productIDUnlock10AppsTrial = "kidslock_unlock_upto10apps_subscription";
    private final String productIDUnlockUnlimitedAppsTrial = "kidslock_unlock_unlimitedapps_subscription";
    private BillingClient mBillingClient;
    /**
     * Tokens already passed to consumeAsync; the set is created lazily and never cleared here, so
     * each token is submitted at most once per activity instance.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * SKU chosen in the purchase dialog; onPurchasesUpdated applies donePurchase only to purchases
     * whose SKU matches it.
     */
    private String selectedPurchase;
    /**
     * SKUs the user owns; checkPurchase rebuilds it from the in-app and subscription queries, and
     * donePurchase appends a newly bought SKU.
     */
    ArrayList<String> purchaseList = new ArrayList<>();
    private boolean isBillingClientConnected = false;

    /**
     * Bound by ButterKnife to the done button, which just finishes the activity.
     */
    @OnClick({R.id.btn_done})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                finish();
                break;
        }
    }

    /**
     * Draws the gradient drawable behind transparent status and navigation bars;
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint those bar areas so the colours take
     * effect. Below Lollipop it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_theme);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);

        }
    }

    /**
     * Loads launcher entries into its own items list off the main thread, then hands them to the
     * UI in onPostExecute, which runs on the main thread.
     */
    private class LoadApplicationTask extends AsyncTask<Integer, Integer, Integer> {

        private ArrayList<AppItem> items = new ArrayList<>();

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Sorts by AppItem's natural ordering, then refills appItems in place and notifies the
            // adapter.
            Collections.sort(items);
            appItems.clear();
            appItems.addAll(items);
            myListAdapter.notifyDataSetChanged();

            // The progress dialog and tutorial are skipped if the activity is already finishing,
            // so no window work is done for an activity on its way out.
            if (!isFinishing()) {
                progressDialog.dismiss();
                if (!sessionManager.isAppTutorialShown()) {
                    showTutorialPopup();
                }
            }

            // While the accessibility service is off, only its prompt is shown; once it is on, a
            // block prompt appears only when at least one app is saved in the locker.
            if (!isAccessibilitySettingsOn()) {
                showAlertDialog();
            } else {
                if (Arrays.asList(sessionManager.getApplicationList()).size() > 0) {
                    if (sessionManager.getIsBlocked()) {
                        Date currentDate = new Date(Calendar.getInstance().getTimeInMillis());

                        Date blockStartDate = new Date(sessionManager.getBlockStartTime());

                        // A block is still active while its length in minutes is at least the
                        // minutes elapsed since it began. A 2-hour block started 90 minutes ago
                        // gives 120 >= 90, so removal is offered; at 130 minutes it has expired,
                        // so it is cleared and a new block is offered.
                        long differenceinMinutes = mUtils.getDifferenceInMinutes(blockStartDate, currentDate);
                        long blockedInMinutes = sessionManager.getBlockHours() * 60;

                        if (blockedInMinutes >= differenceinMinutes) {
                            showRemoveBlockDialog();
                            Log.i("Already in blocked", "blockedInMinutes >= differenceinMinutes");
                        } else {
                            sessionManager.setRemoveBlock();
                            showSwitchOnDialog();
                        }
                    } else {
                        showSwitchOnDialog();
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // ACTION_MAIN with CATEGORY_LAUNCHER matches activities that appear in the launcher,
            // so each result is one launcher entry, and an app with several such entries produces
            // several items.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
            int countPkg = pkgAppsList.size();
            for (int i = 0; i < countPkg; i++) {
                ResolveInfo resolveInfo = pkgAppsList.get(i);
                Drawable appsIcon = resolveInfo.loadIcon(getPackageManager());

                // Marks the entry as locked when its package name is in the saved application
                // list; the inner loop stops at the first match.
                boolean isAddedToLocker = false;
                for (String apppackage : sessionManager.getApplicationList()) {
                    if (resolveInfo.activityInfo.packageName.equals(apppackage)) {
                        isAddedToLocker = true;
                        break;
                    }
                }

                items.add(new AppItem(resolveInfo.activityInfo.loadLabel(getPackageManager()).toString(),
                        resolveInfo.activityInfo.name, resolveInfo.activityInfo.packageName,
                        appsIcon, isAddedToLocker, checkImportance(resolveInfo.activityInfo.packageName)));
            }
            return 0;
        }

        private int getImportItemCount() {
            int importItem = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).Important) {
                    importItem++;
                }
            }
            return importItem;
        }

        /**
         * Reports every package as not important, so each AppItem is built with Important false.
         */
        private boolean checkImportance(final String packageName) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // English is set as the default first. The saved language is applied only on a fresh
        // start, and any failure there is printed and ignored so the activity still loads.
        setDefaultLanguage("en");
        if (savedInstanceState == null) {
            try {
                setLanguage(sessionManager.getLanguageCode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Order matters: the layout must be inflated before ButterKnife binds views, and init uses
        // the bound txtChange.
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        init();
        // The list and adapter are wired before the gate below, so the RecyclerView has an adapter
        // even when the activity finishes right away.
        appItems = new ArrayList<>();
        myListAdapter = new MyListAdapter(this, appItems, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewApplication.setLayoutManager(linearLayoutManager);
        recyclerViewApplication.setItemAnimator(new DefaultItemAnimator());
        recyclerViewApplication.setAdapter(myListAdapter);

        // Steps are checked in order: language, password, then preferences. Each unfinished step
        // opens its own screen and finishes this one, so back does not return here. Otherwise,
        // while isPasswordTestPassed is false, the lock screen is launched for a result, and
        // onActivityResult loads the list after the passcode is accepted.
        if (sessionManager.isFirstTime()) {
            Intent intent = new Intent(this, LanguageSelectionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right,
                    R.anim.exit_to_left);
            finish();
        } else if (!sessionManager.isPasswordSet()) {
            Intent intent = new Intent(this, SetPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right,
                    R.anim.exit_to_left);
            finish();
        } else if (!sessionManager.isSetupDone()) {
            Intent intent = new Intent(this, AppPreferenceActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_right,
                    R.anim.exit_to_left);
            finish();
        } else if (!isPasswordTestPassed) {
            startActivityForResult(new Intent(this, LockScreenActivity.class),
                    Constants.REQUEST_CODE_FOR_PASSWORD_LOCK);
            overridePendingTransition(R.anim.enter_from_right,
                    R.anim.exit_to_left);
        } else {
            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(this, "Please wait", "Gathering application... ");
                new LoadApplicationTask().execute();
            }
        }
    }

    /**
     * Offers to end the active block, but only when the device is not set up as a kid's phone;
     * Switch off clears the block and Not now keeps it.
     */
    private void showRemoveBlockDialog() {
        if (!sessionManager.isKidsPhone()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeTransparent90);
            View view = getLayoutInflater().inflate(R.layout.dialog_remove_block, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();

            view.findViewById(R.id.txt_switch_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sessionManager.setRemoveBlock();
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.txt_not_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Offers to start a block for a chosen number of hours; like the remove dialog, it appears
     * only when the device is not a kid's phone.
     */
    private void showSwitchOnDialog() {
        if (!sessionManager.isKidsPhone()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeTransparent90);
            View view = getLayoutInflater().inflate(R.layout.dialog_switch_on, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            final HorizontalPickerViewHoursFromLayout horizontalPickerView = view.findViewById(R.id.mHorizontalPickerView);
            horizontalPickerView.setData(new String[]{getString(R.string.hour_1), getString(R.string.hour_2), getString(R.string.hour_4), getString(R.string.hour_6), getString(R.string.hour_12)});
            horizontalPickerView.setSelectListener(new HorizontalPickerViewHoursFromLayout.SelectListener() {
                @Override
                public void currentItem(String item) {
                    // The picker reports the selected text. Only the exact strings 1, 2, 4, 6 and
                    // 12 change selectedHoursForBlock; any other text keeps its previous value,
                    // which starts at 0.
                    if (item != null && !TextUtils.isEmpty(item)) {
                        switch (item) {
                            case "1":
                                selectedHoursForBlock = 1;
                                break;
                            case "2":
                                selectedHoursForBlock = 2;
                                break;
                            case "4":
                                selectedHoursForBlock = 4;
                                break;
                            case "6":
                                selectedHoursForBlock = 6;
                                break;
                            case "12":
                                selectedHoursForBlock = 12;
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            view.findViewById(R.id.txt_switch_on).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the current time as the block start along with the chosen hours;
                    // LoadApplicationTask later compares this start time and length against the
                    // clock.
                    sessionManager.setBlockForNHours(Calendar.getInstance().getTimeInMillis(), selectedHoursForBlock, true);
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.txt_not_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Anchors the tutorial popup at the list's top-left corner in screen coordinates.
     */
    private void showTutorialPopup() {
        int[] location = new int[2];
        recyclerViewApplication.getLocationOnScreen(location);

        Point viewPoint = new Point();
        viewPoint.x = location[0];
        viewPoint.y = location[1];

        showPopup(this, viewPoint);
    }

    /**
     * Tints the system bars and turns the word "here!" in txtChange into a link; makeLinks takes
     * parallel arrays that pair each word with its span.
     */
    private void init() {
        setStatusBarGradiant(this);

        ClickableSpan here = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the language screen with the user_action extra set to true.
                Intent intent = new Intent(MainActivity.this, LanguageSelectionActivity.class);
                intent.putExtra(getString(R.string.user_action), true);
                MainActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right,
                        R.anim.exit_to_left);
            }

            // Keeps the default link styling from the superclass and forces an underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        mUtils.makeLinks(this, txtChange, new String[]{"here!"}, new ClickableSpan[]{here});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lock-screen request is handled. RESULT_OK starts loading the app list; any
        // other result, including RESULT_CANCELED from a back press, shows the incorrect passcode
        // message and closes the activity.
        if (requestCode == Constants.REQUEST_CODE_FOR_PASSWORD_LOCK) {
            if (resultCode == RESULT_OK) {
                if (!isFinishing()) {
                    progressDialog = ProgressDialog.show(this, "Please wait", "Gathering application... ");
                    new LoadApplicationTask().execute();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.incorrect_passcode), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Prompts the user to enable the accessibility service; it appears when the list loads without
     * the service, or when an app is switched on while the service is off.
     */
    @SuppressLint("NewApi")
    private void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeTransparent);

        View view = getLayoutInflater().inflate(R.layout.dialog_prompt_accessibility, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        TextView description = view.findViewById(R.id.description);

        // The wording changes once the user has declined before: Cancel sets the denied flag, and
        // Allow clears it before opening settings.
        if (sessionManager.getIsPermissionDenied()) {
            description.setText(getString(R.string.accessibility_description_denied));
        } else {
            description.setText(getString(R.string.accessibility_description));
        }

        view.findViewById(R.id.txt_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setPermissionDenied(false);
                goToAccessibilitySettings();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setPermissionDenied(true);
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void goToAccessibilitySettings() {
        startActivity(sSettingsIntent);
        Toast.makeText(this, getResources().getString(R.string.settings_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when accessibility is enabled globally and this app's
     * WindowChangeDetectingService is among the enabled services.
     */
    private boolean isAccessibilitySettingsOn() {
        // Starts at 0, so a missing ACCESSIBILITY_ENABLED setting counts as disabled.
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/com.calnevan.kidslocker.WindowChangeDetectingService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names in package/class
        // form, and each is compared case-insensitively with this app's service; for a value a:b
        // the splitter yields a, then b, and either may match.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String componentName = colonSplitter.next();
                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called by the adapter after an item is toggled, with the full list and the toggled position.
     * Nothing is saved while the accessibility service is off; switching an item on in that state
     * calls the adapter's removeItem for it and prompts to enable the service.
     */
    @Override
    public void onApplicationChanged(ArrayList<AppItem> mAppItem, int position) {
        this.selectedPosition = position;
        if (!isAccessibilitySettingsOn()) {
            if (mAppItem.get(position).getIncluded()) {
                myListAdapter.removeItem(selectedPosition);
                showAlertDialog();
            }
            return;
        }
        // Rebuilt from scratch on every toggle, so it holds every item now included, the new one
        // among them.
        allowed = new ArrayList<>();
        for (AppItem item : mAppItem) {
            if (item.Included)
                allowed.add(item.PackageName);
        }


        if (mAppItem.get(position).getIncluded()) {
            // Up to three included apps are free. With three already locked, a fourth gives size 4
            // > 3, so removeItem is called for the toggled row and billing starts to decide
            // whether the app may stay. Switching an item off always saves.
            if (allowed.size() > 3) {
                myListAdapter.removeItem(selectedPosition);
                initInAppPurchase();
            } else {
                saveApplication();
            }
        } else {
            saveApplication();
        }
    }

    private void saveApplication() {
        // Persists the locked package set, then refreshes the list.
        sessionManager.saveApplicationList(allowed.toArray(new String[0]));
        myListAdapter.notifyDataSetChanged();

        AppItem selectedApp = myListAdapter.getItemSelected(selectedPosition);
        // On a kid's phone, newly locking an app opens SetDateTimeActivity with its package name
        // under the "packagename" extra.
        if (selectedApp.getIncluded()) {
            if (sessionManager.isKidsPhone()) {
                String selectedPackagename = selectedApp.getPackageName();

                Intent intent = new Intent(MainActivity.this, SetDateTimeActivity.class);
                intent.putExtra("packagename", selectedPackagename);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right,
                        R.anim.exit_to_left);
            }
        }
    }

    /**
     * Builds and connects a new BillingClient each time the free limit is exceeded. checkPurchase
     * runs only after setup reports OK; a failed setup shows a toast and leaves the toggle undone.
     */
    private void initInAppPurchase() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    checkPurchase();
                    isBillingClientConnected = true;
                } else {
                    isBillingClientConnected = false;
                    mUtils.showToast(getString(R.string.unable_to_process_purchase));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected = false;
            }
        });
    }

    private void checkPurchase() {
        // Rebuilt from the owned purchases, with in-app items queried first so the subscription
        // loop below can already see one-time SKUs.
        purchaseList.clear();
        Purchase.PurchasesResult inapp = mBillingClient.queryPurchases("inapp");
        if (inapp.getPurchasesList() != null) {
            for (Purchase purchase : inapp.getPurchasesList()) {
                purchaseList.add(purchase.getSku());
            }
        }

        Purchase.PurchasesResult subs = mBillingClient.queryPurchases("subs");
        if (subs.getPurchasesList() != null) {
            for (Purchase purchase : subs.getPurchasesList()) {
                purchaseList.add(purchase.getSku());
                // While walking subscriptions, trial subscriptions are passed to consumeAsync when
                // a related tier is owned. Owning the one-time unlimited SKU consumes either trial
                // subscription; owning the one-time 10-app SKU or the unlimited trial consumes the
                // 10-app trial. The check uses purchaseList as built so far, so a subscription
                // that appears later in the list does not count for earlier ones.
                if (purchaseList.contains(productIDUnlockUnlimitedApps)) {
                    if (purchase.getSku().equalsIgnoreCase(productIDUnlockUnlimitedAppsTrial)) {
                        consumeAsync(purchase.getPurchaseToken());
                    }
                    if (purchase.getSku().equalsIgnoreCase(productIDUnlock10AppsTrial)) {
                        consumeAsync(purchase.getPurchaseToken());
                    }
                }
                if (purchaseList.contains(productIDUnlock10Apps) || purchaseList.contains(productIDUnlockUnlimitedAppsTrial)) {
                    if (purchase.getSku().equalsIgnoreCase(productIDUnlock10AppsTrial)) {
                        consumeAsync(purchase.getPurchaseToken());
                    }
                }
            }
        }

        // Unlimited tiers always accept the toggle. The 10-app tiers accept it only while allowed,
        // which already counts the new app, has at most 10 entries: 9 locked plus the new one
        // gives 10 and is accepted, while 10 plus the new one gives 11 and is refused. Acceptance
        // calls addItem and saveApplication and returns; every other case falls through to
        // offering a purchase.
        if (purchaseList != null && purchaseList.size() > 0) {
            if (purchaseList.contains(productIDUnlockUnlimitedApps) || purchaseList.contains(productIDUnlockUnlimitedAppsTrial)) {
                myListAdapter.addItem(selectedPosition);
                saveApplication();
                return;
            } else if (purchaseList.contains(productIDUnlock10Apps) || purchaseList.contains(productIDUnlock10AppsTrial)) {
                if (allowed.size() <= 10) {
                    myListAdapter.addItem(selectedPosition);
                    saveApplication();
                    return;
                } else {
                    mUtils.showToast("Purchase unlimited to unlock more than 10 application");
                }
            }
        }
        // The purchase dialog is offered only with a network connection; without one, only a toast
        // is shown.
        if (mUtils.isNetworkConnected(this)) {
            showSingleChoiceDialog();
        } else {
            mUtils.showToast("No internet connection. Please try again...");
        }
    }

    /**
     * Starts an asynchronous consume of a purchase token through mBillingClient, which
     * initInAppPurchase must already have built; the listener only shows a toast when the consume
     * succeeds.
     */
    public void consumeAsync(String token) {
        // Skip tokens that are already scheduled to be consumed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(token)) {
            Log.i("MainActivity", "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(token);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mUtils.showToast("Product consumed scucessfully");
                }
            }
        };
        mBillingClient.consumeAsync(token, onConsumeListener);
    }

    /**
     * Applies a purchase just completed in the billing flow. Its SKU is added to purchaseList
     * once, then the same tier rules as checkPurchase decide whether the toggled item is added
     * back and saved; unlike checkPurchase, no purchase dialog follows a refusal.
     */
    private void donePurchase(Purchase purchase) {
        if (!purchaseList.contains(purchase.getSku())) {
            purchaseList.add(purchase.getSku());
        }
        if (purchaseList != null && purchaseList.size() > 0) {
            if (purchaseList.contains(productIDUnlockUnlimitedApps) || purchaseList.contains(productIDUnlockUnlimitedAppsTrial)) {
                myListAdapter.addItem(selectedPosition);
                saveApplication();
            } else if (purchaseList.contains(productIDUnlock10Apps) || purchaseList.contains(productIDUnlock10AppsTrial)) {
                if (allowed.size() <= 10) {
                    myListAdapter.addItem(selectedPosition);
                    saveApplication();
                    return;
                } else {
                    mUtils.showToast("Purchase unlimited to unlock more than 10 application");
                }
            }
        }
    }

    /**
     * Offers the four upgrades as radio buttons. Done launches the billing flow for whichever one
     * is checked; Cancel, or Done with none checked, just closes the dialog and leaves the toggle
     * undone.
     */
    private void showSingleChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeTransparent);
        View view = getLayoutInflater().inflate(R.layout.dialog_show_inapp_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        RadioButton radioButtonLockUpto10apps = (RadioButton) view.findViewById(R.id.radio_button_lock_upto_10apps);
        RadioButton radioButtonLockUnlimitedApps = (RadioButton) view.findViewById(R.id.radio_button_lock_unlimited_apps);

        RadioButton radioButtonLockUpto10appsTrial = (RadioButton) view.findViewById(R.id.radio_button_lock_upto_10apps_trial);
        RadioButton radioButtonLockUnlimitedAppsTrial = (RadioButton) view.findViewById(R.id.radio_button_lock_unlimited_apps_trial);

        view.findViewById(R.id.txt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioButtonLockUpto10apps.isChecked()) {
                    // selectedPurchase is set before launching, so onPurchasesUpdated can tell
                    // which returned purchase came from this dialog.
                    selectedPurchase = productIDUnlock10Apps;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSku(productIDUnlock10Apps)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    int responseCode = mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        mUtils.showToast(getString(R.string.unable_to_process_purchase));
                    }
                } else if (radioButtonLockUnlimitedApps.isChecked()) {
                    selectedPurchase = productIDUnlockUnlimitedApps;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSku(productIDUnlockUnlimitedApps)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    int responseCode = mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        mUtils.showToast(getString(R.string.unable_to_process_purchase));
                    }
                } else if (radioButtonLockUpto10appsTrial.isChecked()) {
                    selectedPurchase = productIDUnlock10AppsTrial;
                    // The two trial options are launched as subscriptions, the other two as in-app
                    // items.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSku(productIDUnlock10AppsTrial)
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    int responseCode = mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        mUtils.showToast(getString(R.string.unable_to_process_purchase));
                    }
                } else if (radioButtonLockUnlimitedAppsTrial.isChecked()) {
                    selectedPurchase = productIDUnlockUnlimitedAppsTrial;
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSku(productIDUnlockUnlimitedAppsTrial)
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    int responseCode = mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        mUtils.showToast(getString(R.string.unable_to_process_purchase));
                    }
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. On OK, each purchase matching the chosen SKU
     * unlocks through donePurchase, and every purchase is then passed to handlePurchase;
     * cancellations and other codes are only logged.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> list) {
        if (responseCode == BillingClient.BillingResponse.OK && list != null) {
            for (Purchase purchase : list) {
                if (selectedPurchase != null && purchase.getSku().equalsIgnoreCase(selectedPurchase)) {
                    donePurchase(purchase);
                }
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i("MainActivity", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("MainActivity", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Only logs each purchase; any unlocking has already happened in donePurchase.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("MainActivity", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d("MainActivity", "Got a verified purchase: " + purchase);
    }

    /**
     * No signature check is performed; every purchase is accepted.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        return true;
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the tutorial bubble near point p. Its width is 65% of the screen width in integer
     * math, so 1080 pixels gives 1080 * 65 / 100 = 702; its height wraps the content.
     */
    private void showPopup(final Activity activity, Point p) {
        int popupWidth = 0;
        int popupHeight = 0;
        RelativeLayout viewGroup = activity.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            popupWidth = (width * 65 / 100);
            popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;


            final PopupWindow popup = new PopupWindow(layout, popupWidth, popupHeight);

            float dimenPixels = getResources().getDimension(R.dimen.app_image_size);

            // The popup is shifted 35 pixels right, and one app-image size plus 20 pixels down,
            // from the list's corner.
            int OFFSET_Y = (int) (dimenPixels + 20);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 35, p.y + OFFSET_Y);

            TextView textView = layout.findViewById(R.id.txt_description);
            // The text differs between child mode and parent mode.
            if (sessionManager.isKidsPhone()) {
                textView.setText(getString(R.string.select_app_lock_child_mode));
            } else {
                textView.setText(getString(R.string.select_app_lock_parent_mode));
            }
            CardView cardView = layout.findViewById(R.id.layout_close);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tutorial counts as shown only when the close card is tapped; until then,
                    // it appears again on each load.
                    sessionManager.setAppTutorialShown(true);
                    popup.dismiss();
                }
            });
            // Must run after showAtLocation, because the popup's window views and their
            // WindowManager.LayoutParams exist only once it is shown.
            dimBehind(popup);
        }

    }

    /**
     * Dims the activity behind a shown popup by finding the view the popup added to the window
     * manager and adding FLAG_DIM_BEHIND to its layout params. How deep that view sits depends on
     * whether the popup has a background, which wraps the content in an extra view, and on
     * Marshmallow or later, which adds another wrapper; showPopup sets a background, so its popups
     * take the else branch.
     */
    public void dimBehind(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A dim amount of 0.3 darkens the content behind lightly; 0 would leave it undimmed and 1
        // would make it fully dark.
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }
}
