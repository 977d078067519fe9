/*
 * Shows every ThermalPaletteType as a tile in a full-height bottom sheet and reports the chosen
 * one to the Listener passed in the constructor. onViewCreated builds the tiles through setLayout,
 * keeps them in itemViews in enum order and, on Dalvefen, registers for DalvefenSelectPalette so a
 * voice event can pick a tile by its position. A touch and a voice selection both go through the
 * same click listener, which calls the listener and then hide(). Both hide() and onDestroyView
 * unregister from EventBus, and onDestroyView checks isRegistered first.
 */
package com.ixbevo.remoteeye.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.DalvefenSelectPalette
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalPaletteType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThermalPaletteSelectorDialogFragment(private val listener: Listener? = null) : BottomSheetDialogFragment() {

    interface Listener {
        fun onItemClick(thermalPaletteType: ThermalPaletteType)
    }

    /**
     * Tile views in the same order as ThermalPaletteType.entries; onMessageEvent indexes into this
     * list, so its order must match the grid.
     */
    private val itemViews = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy that the framework restores, as on rotation, has no listener: the thermal panel
        // that opened it is gone with the call.
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_thermal_camera_selector,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLayout()

        // Registration happens only on Dalvefen, matching the Dalvefen-only unregister in hide().
        if (DeviceInformation.isDalvefen()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        // On Dalvefen, hide() may already have unregistered, and elsewhere the fragment never
        // registered, so the check keeps unregister from running on a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The sheet view can be looked up only once the dialog is shown, so its height and state
        // are set in the show listener.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog
                .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // MATCH_PARENT height plus STATE_EXPANDED opens the sheet at full screen height
                // rather than the collapsed peek height, so the whole grid is visible without
                // dragging.
                setupFullHeight(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun setLayout() {
        val btnCancel = requireView().findViewById<TextView>(R.id.btnCancel)
        // Keeps the layout's existing description and appends the localized cancel label after a
        // "|" separator.
        btnCancel.contentDescription = "${btnCancel.contentDescription}|${getString(R.string.cancel)}"
        btnCancel.setOnClickListener {
            hide()
        }

        // Cleared first so views from an earlier view creation do not shift the positions used by
        // onMessageEvent.
        itemViews.clear()
        val inflater = LayoutInflater.from(requireContext())
        val glPaletteSelector = requireView().findViewById<GridLayout>(R.id.glThermalSelector)
        for (item in getPaletteItemList()) {
            val itemView = inflater.inflate(
                R.layout.item_thermal_camera_selector,
                glPaletteSelector,
                false
            )
            // The accessibility text uses the palette's id, while the voice event selects by list
            // position.
            itemView.contentDescription = getString(R.string.vc_select_item_n, item.id)
            itemView.findViewById<TextView>(R.id.tvNumber).text = item.id.toString()
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.paletteName
            itemView.findViewById<ImageView>(R.id.ivSample).setImageResource(item.imageResId)
            itemView.setOnClickListener {
                listener?.onItemClick(item)
                hide()
            }
            itemViews.add(itemView)
            glPaletteSelector.addView(itemView)
        }
    }

    private fun getPaletteItemList(): List<ThermalPaletteType> {
        return ThermalPaletteType.entries.toList()
    }

    /**
     * Unregister before dismissing so no further DalvefenSelectPalette events reach this fragment.
     */
    private fun hide() {
        if (DeviceInformation.isDalvefen()) {
            EventBus.getDefault().unregister(this)
        }
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenSelectPalette) {
        // Ignores events while the sheet is not shown.
        if (!isVisible) return
        // event.palette is 1-based: palette 1 clicks itemViews[0] and palette 3 clicks
        // itemViews[2], so the value must lie between 1 and the number of palettes. performClick
        // runs the same path as a touch: listener callback, then hide().
        itemViews[event.palette - 1].performClick()
    }
}
