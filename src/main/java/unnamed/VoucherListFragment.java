/*
 * A dialog that lists the vouchers a user can apply and reports the one that is tapped. onCreate
 * reads the vendor id and the already-chosen voucher. onViewCreated either requests vouchers for
 * that vendor or, when the country setting is off, builds the list from null. populateVouchers
 * merges the fetched list through VoucherUtils and adds a header plus one row per voucher, or an
 * empty view. A row tap records the choice, notifies the listener or copies the code to the
 * clipboard, and closes the dialog.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.hellofood.android.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class VoucherListFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The voucher to mark as chosen when the rows are built. It is replaced by the tapped voucher
     * on click.
     */
    private PushVoucher selectedVoucher;
    private int vendorId;
    /**
     * Found in onAttach. A null listener makes a tap copy the voucher to the clipboard instead.
     */
    private VoucherListFragment.VoucherSelectionListener listener;

    public static VoucherListFragment newInstance(final PushVoucher selectedVoucher, final int vendorId) {
        final VoucherListFragment voucherListFragment = new VoucherListFragment();
        final Bundle args = new Bundle();
        args.putParcelable("selected_voucher", selectedVoucher);
        args.putInt("vendorId", vendorId);
        voucherListFragment.setArguments(args);
        return voucherListFragment;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment takes priority over the activity when both implement the interface.
        if (getParentFragment() instanceof VoucherSelectionListener) {
            listener = (VoucherSelectionListener) getParentFragment();
        } else if (activity instanceof VoucherSelectionListener) {
            listener = (VoucherSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        if (getArguments() != null) {
            this.vendorId = getArguments().getInt("vendorId");
            this.selectedVoucher = getArguments().getParcelable("selected_voucher");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vouchers_list, container, false);
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CountryLocalData countryLocalData = SessionStorage.getCountryData();
        // Every step must pass: country data, settings, and the voucher-list flag. Otherwise no
        // request is sent.
        if (countryLocalData != null && countryLocalData.getSettings() != null && countryLocalData.getSettings().isVoucherListEnabled()) {
            new VouchersRequest(vendorId, this, voucherCallback).send();
        } else {
            populateVouchers(null);
        }
    }

    /**
     * A failed request is handled like a disabled list, so only the vouchers VoucherUtils merges
     * in from a null list are shown.
     */
    private ResponseListener<ArrayList<PushVoucher>> voucherCallback = new ResponseListener<ArrayList<PushVoucher>>() {
        @Override
        public void onError(final ApiError error) {
            populateVouchers(null);
        }

        @Override
        public void onSuccess(final ArrayList<PushVoucher> appVouchers) {
            populateVouchers(appVouchers);
        }
    };

    /**
     * Empty or null text hides the view, so a row shows no blank line.
     */
    private void setTextOrHide(final String text, final int resource, final View root) {
        final TextView textView = (FoodPandaTextView) root.findViewById(resource);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void bindVoucher(final View root, final PushVoucher voucher) {
        // voucher code
        final String voucherCode = voucher.getCode();
        setTextOrHide(voucherCode, R.id.voucherCode, root);

        // short description
        final String description = voucher.getText();
        setTextOrHide(description, R.id.voucherText, root);

        // the date
        FoodPandaTextView voucherDate = (FoodPandaTextView) root.findViewById(R.id.voucherDate);
        // A voucher without an expiry date shows no date line. Otherwise the date uses the
        // device's long date format.
        if (voucher.getExpirationDate() != null) {
            voucherDate.setFormattedText(R.string.NEXTGEN_EXPIRATION_DATE,
                    DateFormat.getDateInstance(DateFormat.LONG).format(voucher.getExpirationDate()));
        } else {
            voucherDate.setVisibility(View.GONE);
        }
    }

    private View createVoucherItemView(final ViewGroup parent, final PushVoucher voucher, int position) {
        final View voucherRow = LayoutInflater.from(getActivity()).inflate(R.layout.voucher_list_item, parent, false);
        bindVoucher(voucherRow, voucher);
        FPRadioButton iconeCheck = (FPRadioButton) voucherRow.findViewById(R.id.voucherRadio);
        // Vouchers are matched by code, not by object identity. Two vouchers with equal codes
        // would both appear checked.
        if (selectedVoucher != null && TextUtils.equals(voucher.getCode(), selectedVoucher.getCode())) {
            iconeCheck.setChecked(true);
        } else {
            iconeCheck.setChecked(false);
        }
        voucherRow.setOnClickListener(this);
        // The voucher and its position are stored on the row so onClick can read them back without
        // a lookup.
        voucherRow.setTag(voucher);
        voucherRow.setTag(R.id.selected_voucher_position, position);
        return voucherRow;
    }

    private void populateVouchers(final ArrayList<PushVoucher> appVouchers) {
        // The request can finish after the view is destroyed or the fragment is detached. In that
        // case nothing is built.
        if (getView() == null || !isAdded() || isDetached()) {
            return;
        }

        final LinearLayout vouchersHolder = (LinearLayout) getView().findViewById(R.id.voucherLayout);
        if (vouchersHolder != null) {
            // Old rows are cleared first, so a second call replaces the list instead of appending
            // to it.
            vouchersHolder.removeAllViews();

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final ArrayList<PushVoucher> vouchers = VoucherUtils.mergeVouchers(appVouchers);

            if (!vouchers.isEmpty()) {
                addHeader(vouchersHolder);
                // The row index passed here starts at 0 for the first voucher. The header is not
                // counted.
                for (int i = 0; i <= vouchers.size() - 1; i++) {
                    View view = createVoucherItemView(vouchersHolder, vouchers.get(i), i);
                    vouchersHolder.addView(view);
                }
            } else {

                vouchersHolder
                        .addView(inflater.inflate(R.layout.empty_voucher_view, vouchersHolder, false));
            }

            // Reports the merged voucher count, which is 0 when only the empty view is shown.
            AnalyticsTracker2.trackCartCount(vouchers.size());

        }

    }

    /**
     * Builds the title in code with a left and top margin of padding_16 and the h1 text size in
     * pixels.
     */
    private void addHeader(final LinearLayout vouchersHolder) {
        FoodPandaTextView titleTextView = new FoodPandaTextView(getActivity());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) getResources().getDimensionPixelSize(R.dimen.text_size_h1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelOffset(R.dimen.padding_16);
        params.setMargins(margin, margin, 0, 0);
        titleTextView.setLayoutParams(params);
        titleTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        titleTextView.setCustomText(R.string.NEXTGEN_SELECT_VOUCHER);
        titleTextView.setFontStyle(getActivity(), 3);
        vouchersHolder.addView(titleTextView);
    }

    /**
     * With a listener, the selection is passed on even if it is null. Without one, a voucher is
     * copied to the clipboard, and a null voucher does nothing.
     */
    private void notifySelection() {
        if (listener != null) {
            listener.onVoucherSelected(selectedVoucher);
        } else {
            if (selectedVoucher != null) {
                VoucherUtils.copyToClipboard(selectedVoucher.getCode(), selectedVoucher.getText());
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Only views with this id react, so only the rows carry both tags read below.
            case R.id.voucher:
                selectedVoucher = (PushVoucher) v.getTag();
                int position = (Integer) v.getTag(R.id.selected_voucher_position);
                notifySelection();
                // The dialog closes after notifying, so the listener runs while the dialog is
                // still attached.
                dismissAllowingStateLoss();
                AnalyticsTracker2.trackIntParam(selectedVoucher.getCode(), position);
                break;
        }
    }

    public interface VoucherSelectionListener {
        void onVoucherSelected(PushVoucher voucher);
    }
}
