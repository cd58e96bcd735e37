/*
 * Collects a birth month and year, and optionally a region, and reports them through the page's
 * AgeRegionCallback. createView builds the form: a region label that opens RegionPickerDialog, an
 * optional policy checkbox, and two date fields whose order depends on the SDK language. The
 * region list comes from the session, or from loadRegions when nothing is cached. The confirm
 * button checks the policy, then the region, then the date. confirmDate may then ask the user to
 * confirm before submitRegistration either posts the date to the server or passes it straight to
 * the callback. selectedRegion and selectedRegionIndex are shared between the page and the picker
 * callback, and each submit, failure or cancel path ends by finishing the activity.
 */
package com.netease.mpay.oversea.age.region;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.ErrorCode;
import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.age.AgeRegionCallback;
import com.netease.mpay.oversea.age.RegionInfo;
import com.netease.mpay.oversea.age.model.RegionListResponse;
import com.netease.mpay.oversea.age.request.RegionListRequest;
import com.netease.mpay.oversea.age.request.RegionSubmitRequest;
import com.netease.mpay.oversea.config.remote.policy.PolicyConfig;
import com.netease.mpay.oversea.config.remote.policy.PolicyItem;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebLauncher;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.DisplayUtil;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LinkSpan;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;
import com.netease.mpay.oversea.widget.log.DebugLog;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;

public class AgeRegionPage extends BasePage {
    /**
     * Shows the selected region as a tappable label. It is null until createView runs, which
     * showSelectedRegion checks.
     */
    private TextView regionView;
    /**
     * Container of both date fields. handleTouchDown uses it to tell touches on the date row from
     * touches elsewhere.
     */
    private View dateRow;

    /**
     * yearInput and monthInput point at whichever layout field holds that part of the date.
     * initDateFields swaps them according to the language.
     */
    private EditText yearInput;
    private EditText monthInput;
    /**
     * True when the month field comes first on screen. initDateFields sets it from the language,
     * and it orders the display string and the touch focus.
     */
    private boolean monthFirst = true;
    /**
     * Kept so handleKey can ask each watcher to step focus back on delete.
     */
    private ArrayList<DateInputWatcher> dateWatchers = new ArrayList<>();
    /**
     * Index into the session's region list. It starts at 0 so the first region is preselected, and
     * it is passed to the picker as its starting row.
     */
    private int selectedRegionIndex = 0;
    /**
     * Null until a region list is available. The confirm button refuses to proceed while it is
     * null and regions are enabled.
     */
    private RegionInfo selectedRegion;

    /**
     * display is the date in the on-screen field order and is shown in the prompt. post is always
     * month-year and is what gets submitted.
     */
    private void confirmDate(final String display, final String post) {
        // 需要选择地区时，先确认地区与日期
        if (SdkContext.getSession().isAgeRegionEnabled()) {
            // The prompt names both the region and the date. selectedRegion is non-null here
            // because the confirm button already rejected a missing region when this mode is on.
            String hint = activity.getString(R.string.netease_mpay_oversea__lvu_date_confirm_tips, selectedRegion.name, display);
            CharSequence highlighted = hint;
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            // If highlighting throws, the plain prompt text is used instead.
            try {
                highlighted = HighlightTextUtil.highlight(hint, new int[]{color, color}, new String[]{selectedRegion.name, display});
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            String sure = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            ConfirmDialogBuilder.create(activity,
                    highlighted,
                    sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            submitRegistration(post);
                        }
                    },
                    cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, leaving the form as it was filled in.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // do nothing
                        }
                    }).show();
        } else {
            // Without region selection there is nothing extra to confirm, so the date goes
            // straight to submission.
            submitRegistration(post);
        }
    }

    /**
     * Only the PAY_REGISTER_LVU action stores the date on the server; every other action hands it
     * to the callback directly. Each branch finishes the activity, and the callback is cast to
     * AgeRegionCallback, so it must be one.
     */
    private void submitRegistration(final String date) {
        if (loginData.action == AccountAction.PAY_REGISTER_LVU) {
            // The stored account for the current game is needed for the request. Without one the
            // flow fails with ERR_REQUIRE_LOGIN.
            AccountInfo account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).load().getResult();
            if (account != null) {
                // The region code is null when no region was chosen, for example when region
                // selection is off.
                new RegionSubmitRequest(activity, account, selectedRegion != null ? selectedRegion.code : null, date, new ResultCallback2<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ((AgeRegionCallback) loginData.getCallback()).onRegionSubmitted(date, selectedRegion != null ? selectedRegion.code : null);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int reason, ApiError cause) {
                        // The server's failure reason and message are forwarded, and the page
                        // closes without retrying.
                        loginData.getCallback().onFailure(reason, cause.message, 0);
                        activity.finish();
                    }
                }).execute();
            } else {
                loginData.getCallback().onFailure(ErrorCode.ERR_REQUIRE_LOGIN, null, 0);
                activity.finish();
            }
        } else {
            ((AgeRegionCallback) loginData.getCallback()).onRegionSubmitted(date, selectedRegion != null ? selectedRegion.code : null);
            activity.finish();
        }
    }

    /**
     * Reports the user closing the form as ERR_CLOSED. The close button and the back key both use
     * it.
     */
    private void cancelRegistration() {
        ((AgeRegionCallback) loginData.getCallback()).onFailure(ErrorCode.ERR_CLOSED, "", 0);
        activity.finish();
    }

    /**
     * Fetches regions behind a loading dialog. On success the entry at selectedRegionIndex becomes
     * the selection. On failure the page closes and reports cause.code rather than the reason
     * argument.
     */
    private void loadRegions() {
        LoadingDialog.getInstance().show(activity);
        new RegionListRequest(activity, new ResultCallback2<RegionListResponse>() {
            @Override
            public void onSuccess(RegionListResponse regionListResponse) {
                // Storing the list on the session lets getRegionList and the picker read it.
                SdkContext.getSession().setRegions(regionListResponse.regions);
                LoadingDialog.getInstance().dismiss();
                // An empty list leaves selectedRegion null, so a later confirm shows the location
                // tip instead of proceeding.
                if (!regionListResponse.regions.isEmpty()) {
                    selectedRegion = regionListResponse.regions.get(selectedRegionIndex);
                    showSelectedRegion();
                }
            }

            @Override
            public void onFailure(int reason, ApiError cause) {
                LoadingDialog.getInstance().dismiss();
                ((AgeRegionCallback) loginData.getCallback()).onFailure(cause.code, cause.message, 0);
                activity.finish();
            }
        }).execute();
    }

    /**
     * May return null before any list has been stored, which each caller checks.
     */
    private ArrayList<RegionInfo> getRegionList() {
        return SdkContext.getSession().getRegions();
    }

    /**
     * Renders the label text followed by the region name, with the name drawn as a highlighted
     * link, and makes the whole label open the picker.
     */
    private void showSelectedRegion() {
        if (regionView != null) {
            String hint = activity.getString(R.string.netease_mpay_oversea__lvu_select_region) + " " + selectedRegion.name;
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_highlight);
            try {
                regionView.setText(HighlightTextUtil.highlightLinks(hint, new int[]{color}, new String[]{selectedRegion.name}, null));
                // LinkMovementMethod lets the spanned text receive taps.
                regionView.setMovementMethod(LinkMovementMethod.getInstance());
                regionView.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        DisplayUtil.hideKeyboard(activity);
                        showRegionPicker();
                    }
                });

            } catch (Exception exp) {
                // Fallback without highlighting, but with the same picker behaviour on tap.
                regionView.setText(hint);
                regionView.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        DisplayUtil.hideKeyboard(activity);
                        showRegionPicker();
                    }
                });
            }
        }
    }

    /**
     * The picker gets the current index so it opens on the current choice. Its callback updates
     * both selectedRegion and the index, so a later reopen starts there too.
     */
    private void showRegionPicker() {
        new RegionPickerDialog(activity, selectedRegionIndex, getRegionList(), new RegionPickerDialog.RegionSelectListener() {
            @Override
            public void onRegionSelected(int position, RegionInfo region) {
                DebugLog.log("index:" + position + ", country:" + region.name);
                selectedRegion = region;
                selectedRegionIndex = position;
                showSelectedRegion();
            }
        }).show();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Views are wired in this order: region label, close button, policy block, date fields,
        // confirm button, and last the region fetch. This way the loadRegions callback finds the
        // label already set up.
        View view = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__lvu_person_info, parent, false);

        regionView = view.findViewById(R.id.netease_mpay_oversea__lvu_region);
        // INVISIBLE rather than GONE keeps the label's space in the layout when regions are off.
        regionView.setVisibility(SdkContext.getSession().isAgeRegionEnabled() ? View.VISIBLE : View.INVISIBLE);
        View close = view.findViewById(R.id.netease_mpay_oversea__lvu_close);
        if (close != null) {
            close.setOnClickListener(new SimpleClickListener() {
                @Override
                public void onViewClick(View view) {
                    cancelRegistration();
                }
            });
        }

        // The policy block can appear only when there is no login data or this page is the
        // entrance.
        boolean checkPolicy = loginData == null || loginData.entrance;

        // The size check guards against an index past the end of a shorter cached list.
        if (SdkContext.getSession().isAgeRegionEnabled() && getRegionList() != null && getRegionList().size() > selectedRegionIndex) {
            // A cached region list shows its first region; otherwise the fetch further down does.
            selectedRegion = getRegionList().get(selectedRegionIndex);
            showSelectedRegion();
        }

        // 隐私策略处理
        ToggleButton policyCheckBox = view.findViewById(R.id.netease_mpay_oversea__policy_check);
        TextView policyText = view.findViewById(R.id.netease_mpay_oversea__policy_text);

        final PolicyConfig config = SdkContext.getSession().getPolicyHolder().config;
        PolicyItem emailPolicy = (config != null) ? config.emailPolicy : null;
        final PolicyItem privacyPolicy = (config != null) ? config.privacyPolicy : null;
        // Missing policy texts become empty strings, so the format string below always gets two
        // arguments.
        final String emailPolicyText = (emailPolicy != null && !TextUtils.isEmpty(emailPolicy.text)) ? emailPolicy.text : "";
        final String privacyPolicyText = (privacyPolicy != null && !TextUtils.isEmpty(privacyPolicy.text)) ? privacyPolicy.text : "";
        // The checkbox is required when at least one policy text exists. For example, an empty
        // email text with a privacy text present still enables it.
        boolean emailPolicyEnabled = checkPolicy && (!TextUtils.isEmpty(emailPolicyText) || !TextUtils.isEmpty(privacyPolicyText));
        if (!emailPolicyEnabled) {
            policyText.setVisibility(View.INVISIBLE);
            policyCheckBox.setVisibility(View.INVISIBLE);
        } else {
            policyText.setVisibility(View.VISIBLE);
            policyCheckBox.setVisibility(View.VISIBLE);
            policyCheckBox.setOnCheckedChangeListener((CompoundButton compoundButton, boolean isChecked) -> {
                onPolicyCheckChanged(compoundButton, isChecked);
            });
            // Both policy names go into one sentence, and each becomes a link to its own URL.
            String hydraPolicy = activity.getString(R.string.netease_mpay_oversea__hydra_email_policy, emailPolicyText, privacyPolicyText);
            int highlightColor = activity.getResources().getColor(R.color.netease_mpay_oversea__login_email_privacy_highlight);
            try {
                LinkSpan emailPolicySpan = new LinkSpan() {
                    @Override
                    public void onLinkClick(View widget) {
                        // A policy without a URL still renders as a link, but tapping it does
                        // nothing.
                        if (emailPolicy != null && !TextUtils.isEmpty(emailPolicy.url)) {
                            WebLauncher.launch(activity, new TransmissionData.VerifyWebData(emailPolicy.url, null));
                        }
                    }
                };
                LinkSpan privacyPolicySpan = new LinkSpan() {
                    @Override
                    public void onLinkClick(View widget) {
                        if (privacyPolicy != null && !TextUtils.isEmpty(privacyPolicy.url)) {
                            WebLauncher.launch(activity, new TransmissionData.VerifyWebData(privacyPolicy.url, null));
                        }
                    }
                };
                SpannableString highlightedPolicy = HighlightTextUtil.highlightLinks(hydraPolicy, new int[]{highlightColor, highlightColor},
                        new String[]{emailPolicyText, privacyPolicyText},
                        new ClickableSpan[]{emailPolicySpan, privacyPolicySpan});
                policyText.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight colour removes the tap colouring on the links.
                policyText.setHighlightColor(Color.TRANSPARENT);
                policyText.setText(highlightedPolicy);

                // Tapping the sentence toggles the checkbox, and the change also fires
                // onPolicyCheckChanged.
                policyText.setOnClickListener(new SimpleClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        policyCheckBox.setChecked(!policyCheckBox.isChecked());
                    }
                });
            } catch (Exception exp) {
                exp.printStackTrace();
                // Fallback: a plain sentence with no links and no toggle on tap.
                policyText.setText(hydraPolicy);
            }
        }

        // Must run before the confirm listener is used, since it assigns yearInput and monthInput.
        initDateFields(view);

        View confirmButton = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        DisplayUtil.applyBackground(confirmButton.getBackground(), confirmButton);

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new SimpleClickListener() {

                @Override
                public void onViewClick(View view) {
                    // 策略检测
                    if (emailPolicyEnabled && !policyCheckBox.isChecked()) {
                        toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_policy_error, emailPolicyText, privacyPolicyText));
                        return;
                    }
                    // 区域检测
                    if (SdkContext.getSession().isAgeRegionEnabled() && selectedRegion == null) {
                        toast(activity.getString(R.string.netease_mpay_oversea__lvu_location_tips));
                        return;
                    }

                    try {
                        // The checks run in this order: month parse, month range, year parse, then
                        // year range. The first failure shows the same date tip and stops.
                        String monthStr = monthInput.getText().toString();
                        String yearStr = yearInput.getText().toString();

                        int month = 0;
                        int year = 0;

                        try {
                            month = Integer.parseInt(monthStr);
                        } catch (Exception exp) {
                            // Only an unparsable field is cleared; an out-of-range value stays in
                            // place for editing.
                            monthInput.setText("");
                            toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }

                        if (month > 12 || month < 1) {
                            toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }

                        try {
                            year = Integer.parseInt(yearStr);
                        } catch (Exception exp) {
                            yearInput.setText("");
                            toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }

                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR);

                        // Years from 100 before the current year up to the current year pass. In
                        // the current year the month may not be later than the current month; for
                        // example, Calendar.MONTH 2 (March) allows months 1 to 3.
                        if (currentYear < year || year < (currentYear - 100)) {
                            toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        } else if (currentYear == year && calendar.get(Calendar.MONTH) + 1 < month) {
                            toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                            return;
                        }

                        // month补0, 如果月份是1-9格式转换为01-09
                        if (month < 10) {
                            monthStr = "0" + month;
                        } else {
                            monthStr = month + "";
                        }

                        // The year keeps the text as typed, not the parsed number. With month 7
                        // and year text Y, display is "Y-07" when the year comes first and "07-Y"
                        // otherwise. post is always "07-Y".
                        String display = monthFirst ? String.format(activity.getResources().getConfiguration().locale, "%s-%s", monthStr, yearStr) : String.format(activity.getResources().getConfiguration().locale, "%s-%s", yearStr, monthStr);
                        String post = String.format(activity.getResources().getConfiguration().locale, "%s-%s", monthStr, yearStr);

                        confirmDate(display, post);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        toast(activity.getString(R.string.netease_mpay_oversea__lvu_date_tips));
                        return;
                    }
                }

            });
        }
        // 加载区服数据
        if (SdkContext.getSession().isAgeRegionEnabled() && (getRegionList() == null || getRegionList().size() == 0)) {
            loadRegions();
        }

        return view;
    }

    // 点击时收起软键盘
    @Override
    public void handleTouchDown(MotionEvent motionEvent) {
        // Only the initial press matters, and nothing happens before initDateFields has found the
        // row.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || dateRow == null) {
            return;
        }

        // A touch outside the date row hides the keyboard. A touch inside it focuses the first
        // empty date field.
        if (!DisplayUtil.isTouchInside(dateRow, motionEvent)) {
            DisplayUtil.hideKeyboard(activity);
        } else {
            if (monthFirst) {
                // Arguments are in screen order, so the leading field is filled first.
                focusDateField(monthInput, yearInput);
            } else {
                focusDateField(yearInput, monthInput);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed and treated like the close button.
        cancelRegistration();
        return true;
    }

    /**
     * Records tracker event 1 on every change, whichever way the box moves.
     */
    private static void onPolicyCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        EventTracker.setEvent(1);
    }

    private void initDateFields(View view) {
        dateRow = view.findViewById(R.id.netease_mpay_oversea__lvu_date);

        // The month-id field is always the leading field and the year-id field the trailing one.
        // For Chinese and Japanese the roles swap, so the leading field takes the year.
        EditText firstField = view.findViewById(R.id.netease_mpay_oversea__lvu_date_month);
        EditText secondField = view.findViewById(R.id.netease_mpay_oversea__lvu_date_year);
        switch (SdkContext.getInstance().getLanguage()) {
            case ZH_CN:
            case ZH_TW:
            case ZH_HK:
            case JA:
                monthFirst = false;
                yearInput = firstField;
                monthInput = secondField;
                // The leading field takes 4 digits and then jumps forward. The trailing field
                // takes 2 digits, and back-delete from it returns to the leading field.
                addDateWatcher(null, firstField, secondField, 4); // 输入上限4
                addDateWatcher(yearInput, monthInput, null, 2);
                break;
            default:
                monthFirst = true;
                yearInput = secondField;
                monthInput = firstField;
                // Same chain with the limits reversed: a 2-digit month moves forward to a 4-digit
                // year.
                addDateWatcher(null, firstField, secondField, 2); // 输入上限2
                addDateWatcher(monthInput, yearInput, null, 4);
                break;
        }
        // Hints are set after the swap, so each field shows the hint for the part it now holds.
        yearInput.setHint(activity.getString(R.string.netease_mpay_oversea__year_hint));
        monthInput.setHint(activity.getString(R.string.netease_mpay_oversea__month_hint));
    }

    /**
     * prev is the field to return to on back-delete and next is the field to move to when the
     * limit is reached. Null means no move in that direction.
     */
    private void addDateWatcher(EditText prev, EditText edit, EditText next, int limit) {
        DateInputWatcher watcher = new DateInputWatcher(prev, edit, next, limit);
        dateWatchers.add(watcher);
        edit.addTextChangedListener(watcher);
    }

    /**
     * Caps a field at maxLength characters and moves focus to nextField when it fills. Deleting in
     * an already empty field fires no text change, so handleKey calls moveToPrevious for that
     * case.
     */
    private static class DateInputWatcher implements TextWatcher {
        EditText previousField;
        EditText currentField;
        EditText nextField;
        int maxLength;

        /**
         * onTextChanged sets deleting by comparing the new length with lastLength, which
         * afterTextChanged stores after each change. An equal length counts as deleting, so
         * replacing a character never jumps focus.
         */
        private boolean deleting = false;
        private int lastLength;

        public DateInputWatcher(EditText prev, EditText edit, EditText next, int limit) {
            previousField = prev;
            currentField = edit;
            nextField = next;
            maxLength = limit;
        }

        /**
         * Acts only on the focused field, and only when it is already empty. So the delete key
         * first erases text, and only a further press moves back.
         */
        public void moveToPrevious() {
            if (!currentField.hasFocus()) {
                return;
            }
            if (TextUtils.isEmpty(currentField.getText()) && previousField != null) {
                currentField.clearFocus();
                previousField.requestFocus();
                previousField.setSelection(previousField.getText().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // lastLength starts at 0, so the first typed character counts as growth.
            if (charSequence.length() > lastLength) {
                deleting = false;
            } else {
                deleting = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Pasting 6 digits into a 4-limit field: setText trims the text to 4, and the nested
            // callback sees 4 < 6 and counts it as deleting. Trimming therefore puts the cursor at
            // the end but does not jump to the next field.
            lastLength = currentField.getText().length();
            if (deleting) { // remove
                return;
            }
            if (lastLength > maxLength) {
                currentField.setText(editable.subSequence(0, maxLength));
                currentField.setSelection(maxLength);
            } else if (lastLength == maxLength && nextField != null) {
                currentField.clearFocus();
                nextField.requestFocus();
                nextField.setSelection(nextField.getText().length());
            }
        }
    }

    @Override
    public void handleKey(KeyEvent keyEvent) {
        // Every watcher is asked, but only the one on a focused, empty field that has a previous
        // field moves.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            for (DateInputWatcher watcher : dateWatchers) {
                watcher.moveToPrevious();
            }
        }
    }

    /**
     * first and second are the leading and trailing date fields. Once the leading one holds text
     * and is not focused, the tap goes to the trailing field with the cursor at its end; otherwise
     * it goes to the leading field. The keyboard is shown either way.
     */
    private void focusDateField(EditText first, EditText second) {
        if (first == null || second == null) {
            return;
        }

        String firstText = first.getText().toString();
        if (!TextUtils.isEmpty(firstText) && !first.hasFocus()) {
            String secondText = second.getText().toString();

            if (!second.hasFocus()) {
                second.requestFocus();
                // 光标移到末尾
                second.setSelection(secondText.length());
            }
            DisplayUtil.showKeyboard(activity, second);
        } else {
            if (!first.hasFocus()) {
                first.requestFocus();
            }
            DisplayUtil.showKeyboard(activity, first);
        }
    }

    @Override
    public String getPageName() {
        return "set_age_region";
    }
    
}
