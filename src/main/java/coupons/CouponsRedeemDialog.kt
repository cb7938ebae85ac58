/*
 * A coupon's details: its title, points and (once redeemed) code. For a coupon not yet redeemed the positive button
 * redeems it on the backend; onResult then hears the coupon and whether it was redeemed now.
 */
package coupons

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.rewards.CouponItem
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import res.R
import viewmodel.CouponViewModel

class CouponsRedeemDialog(
    coupon: CouponItem? = null,
    private val onResult: (CouponItem, Boolean) -> Unit = { _, _ -> }
) : DialogFragment() {
    init {
        arguments = bundleOf("coupon" to coupon)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog.
    private val coupon get() = requireArguments().getParcelable<CouponItem>("coupon")!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val points = getString(R.string.points_value, coupon.redemptionPoints)
        val builder = AlertDialog.Builder(requireContext()).setTitle(coupon.title)
        return if (coupon.isRedeemed) {
            builder.setMessage(getString(R.string.coupon_code, coupon.couponCode.orEmpty()))
                .setPositiveButton(R.string.ok) { _, _ -> onResult(coupon, false) }.create()
        } else {
            val host = requireParentFragment()
            builder.setMessage(points).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.redeem) { _, _ ->
                    val viewModel = KoinJavaComponent.get<CouponViewModel>(CouponViewModel::class.java)
                    host.lifecycleScope.launch {
                        val redeemed = viewModel.redeem(coupon)
                        onResult(redeemed ?: coupon, redeemed != null)
                    }
                }.create()
        }
    }
}
