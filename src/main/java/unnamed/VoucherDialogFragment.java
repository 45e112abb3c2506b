/*
 * A dialog that shows a pushed voucher's code and text with a close button. The static show method
 * keeps at most one tracked dialog on screen: it builds and shows a new one only when the tracked
 * one is absent, not visible, or not added. onDismiss clears the tracked instance so the next
 * voucher can be shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.hellofood.android.R;

public class VoucherDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * The single tracked dialog, shared through the static field. It is reset to null in
	 * onDismiss.
	 */
	private static VoucherDialogFragment instance;
	private PushVoucher voucher;

	public static void show(final PushVoucher voucher, final FoodPandaActivity activity, String screenKey) {
		// When the tracked dialog is still visible and added, the new voucher is dropped, not
		// queued.
		if (instance == null || !instance.isVisible() || !instance.isAdded()) {
			instance = newInstance(voucher);
			activity.showDialog(instance, screenKey);
		}
	}

	private static VoucherDialogFragment newInstance(PushVoucher voucher) {
		VoucherDialogFragment dialogFragment = new VoucherDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable("voucher", voucher);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the current theme but removes the title bar.
		setStyle(STYLE_NO_TITLE,getTheme());
		if (getArguments() != null) {
			this.voucher = getArguments().getParcelable("voucher");
		} else {
			// A dialog without arguments has no voucher to show, so it closes at once.
			// dismissAllowingStateLoss avoids failing after the state is saved.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_voucher_dialog, container, false);
		root.findViewById(R.id.close).setOnClickListener(this);
		// A null voucher leaves the layout's text views as inflated.
		if (voucher != null) {
			((FoodPandaTextView) root.findViewById(R.id.voucherCode)).setText(voucher.getCode());
			((FoodPandaTextView) root.findViewById(R.id.voucherText)).setText(voucher.getText());
		}
		return root;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.close:
				dismissAllowingStateLoss();
				break;
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the tracked instance lets show create a new dialog next time.
		instance = null;
	}
}
