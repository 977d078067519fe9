/*
 * Shows the thermal camera options overlay and keeps one set of thermal settings in step across
 * saved preferences, the video capturer and the on-screen selectors. Settings are loaded once in
 * onViewCreated and held in thermalCameraProperties. Each change, whether from a tap, the palette
 * dialog or a voice event that simulates a tap, mutates that one object in place and passes it to
 * setThermalCameraProperties. That method saves the object, forwards it to the capturer and
 * repaints the blending and unit selectors. Gradient readings and voice events arrive over
 * EventBus, and are handled only between onStart and onStop.
 */
package com.ixbevo.remoteeye.ui.thermalCameraScreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.SharedPreferencesManager
import com.ixbevo.remoteeye.events.OnThermalCameraTemperatureChange
import com.ixbevo.remoteeye.events.DalvefenVCBlending
import com.ixbevo.remoteeye.events.DalvefenVCColorMode
import com.ixbevo.remoteeye.events.DalvefenVCHideThermalOptions
import com.ixbevo.remoteeye.events.DalvefenVCShowThermalOptions
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureCelsius
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureFarenheit
import com.ixbevo.remoteeye.events.DalvefenVCTemperatureKevin
import com.ixbevo.remoteeye.events.DalvefenVCVideoOnly
import com.ixbevo.remoteeye.extensions.addDorritixVoiceCommand
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.TemperatureUnitType
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalCameraProperties
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalGradientValues
import com.ixbevo.remoteeye.integrations.thermalCameraDorritix.ThermalPaletteType
import com.ixbevo.remoteeye.ui.dialog.ThermalPaletteSelectorDialogFragment
import com.ixbevo.remoteeye.video.VideoCapturerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The capturer comes in through the constructor and may be null. Settings then are still saved and
 * shown, but the ?. call in setThermalCameraProperties sends them nowhere.
 */
class ThermalCameraFragment(private val videoCapturerManager: VideoCapturerManager? = null) : Fragment() {

    /**
     * Assigned in initThermalCameraProperties. setThermalCameraProperties reads it, so calling
     * that method before onViewCreated would throw UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferencesManager: SharedPreferencesManager


    /**
     * These view fields stay null until findViews fills them. A field also stays null if its id is
     * missing from the layout. Every use goes through ?., so a missing view is skipped silently.
     */
    private var cvShowOptions: CardView? = null
    private var cvHideOptions: CardView? = null
    private var clMoreOptions: ConstraintLayout? = null

    private var cvKelvinType: CardView? = null
    private var cvCelsiusType: CardView? = null
    private var cvFahrenheitType: CardView? = null

    private var cvBlending1: CardView? = null
    private var cvBlending2: CardView? = null
    private var cvBlending3: CardView? = null
    private var cvBlending4: CardView? = null
    private var cvBlending5: CardView? = null
    private var cvVideoOnly: CardView? = null

    private var tvMinGradientValue: TextView? = null
    private var tvMaxGradientValue: TextView? = null
    private var tvCenterValue: TextView? = null

    private var cvColorMode: CardView? = null

    /**
     * The single settings object that all three click lambdas mutate in place. It is null until
     * initThermalCameraProperties runs, and their let blocks ignore clicks made before then.
     */
    private var thermalCameraProperties: ThermalCameraProperties? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy that the framework restores, as on rotation, has no call to serve: the recreated
        // main screen starts without one.
        if (videoCapturerManager == null) parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_thermal_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViews must come first, because initThermalCameraProperties repaints the selectors
        // through the cached views.
        findViews()
        initThermalCameraProperties()
        setLayout()
        // DorriTix voice labels are attached only on DorriTix devices. Dalvefen voice commands arrive
        // separately as EventBus events.
        if (DeviceInformation.isDorriTixOS()) addDorritixVoiceCommands()
    }


    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means gradient updates and voice events are
        // received only while the fragment is started.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the three labels can be written directly. Each reading
     * replaces the previous text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OnThermalCameraTemperatureChange) {
        setThermalGradientValuesInTextViews(event.thermalGradientValues)
    }

    private fun setLayout() {
        // Each card leads to a shared handler. Real taps, DorriTix voice labels and the
        // performClick calls in the Dalvefen handlers therefore all take the same path.
        cvShowOptions?.setOnClickListener { showMoreOptionsDialog() }
        cvHideOptions?.setOnClickListener { hideMoreOptionsDialog() }
        cvKelvinType?.setOnClickListener { onTemperatureTypeClick(TemperatureUnitType.KELVIN) }
        cvCelsiusType?.setOnClickListener { onTemperatureTypeClick(TemperatureUnitType.CELSIUS) }
        cvFahrenheitType?.setOnClickListener { onTemperatureTypeClick(TemperatureUnitType.FAHRENHEIT) }
        cvBlending1?.setOnClickListener { onBlendingLevelClick(1) }
        cvBlending2?.setOnClickListener { onBlendingLevelClick(2) }
        cvBlending3?.setOnClickListener { onBlendingLevelClick(3) }
        cvBlending4?.setOnClickListener { onBlendingLevelClick(4) }
        cvBlending5?.setOnClickListener { onBlendingLevelClick(5) }
        cvVideoOnly?.setOnClickListener { showOnlyVideo() }
        cvColorMode?.setOnClickListener { showThermalDialog() }

    }

    /**
     * Loads the saved settings and keeps a reference to them. It then applies them at once, so the
     * capturer and the selectors match storage from the start.
     */
    private fun initThermalCameraProperties() {
        sharedPreferencesManager = SharedPreferencesManager(requireContext())
        val properties = sharedPreferencesManager.getThermalCameraProperties()
        thermalCameraProperties = properties
        setThermalCameraProperties(properties)
    }

    private fun setThermalGradientValuesInTextViews(thermalGradientValues: ThermalGradientValues) {
        tvMinGradientValue?.text = thermalGradientValues.minValueText()
        tvMaxGradientValue?.text = thermalGradientValues.maxValueText()
        tvCenterValue?.text = thermalGradientValues.centerValueText()
    }

    /**
     * Sets the level on the shared object and reapplies the whole object. For example, tapping
     * cvBlending3 stores blendingLevel = 3, saves it, sends it to the capturer and highlights only
     * cvBlending3.
     */
    private val onBlendingLevelClick: (Int) -> Unit? = { blendingLevel ->
        thermalCameraProperties?.let {
            it.blendingLevel = blendingLevel
            setThermalCameraProperties(it)
        }
    }

    /**
     * Same flow as the blending handler. Choosing FAHRENHEIT saves it, forwards it and moves the
     * highlight to cvFahrenheitType.
     */
    private val onTemperatureTypeClick: (TemperatureUnitType) -> Unit? = { temperatureUnitType ->
        thermalCameraProperties?.let {
            it.temperatureUnitType = temperatureUnitType
            setThermalCameraProperties(it)
        }
    }
    /**
     * The palette is saved and forwarded like the other settings. setThermalCameraProperties
     * repaints only blending and units, so no selector here shows the palette.
     */
    private val onThermalPaletteClick: (ThermalPaletteType) -> Unit? = { thermalPaletteType ->
        thermalCameraProperties?.let {
            it.thermalPalette = thermalPaletteType
            setThermalCameraProperties(it)
        }
    }

    /**
     * Opens the palette picker on the activity's fragment manager, tagged with the dialog's class
     * name. A pick first shows the palette name as a long toast, then applies it through
     * onThermalPaletteClick.
     */
    private fun showThermalDialog() {
        ThermalPaletteSelectorDialogFragment(
            listener = object : ThermalPaletteSelectorDialogFragment.Listener {
                override fun onItemClick(itemThermalPalette: ThermalPaletteType) {
                    Toast.makeText(
                        requireContext(),
                        itemThermalPalette.paletteName,
                        Toast.LENGTH_LONG
                    ).show()
                    onThermalPaletteClick(itemThermalPalette)
                }
            }
        ).show(
            requireActivity().supportFragmentManager,
            ThermalPaletteSelectorDialogFragment::class.simpleName
        )
    }

    /**
     * Steps run in this order: save, then update the capturer, then update the two selectors.
     * Because the whole object is passed each time, every call re-sends all settings, not just the
     * one that changed.
     */
    private fun setThermalCameraProperties(thermalCameraProperties: ThermalCameraProperties) {
        sharedPreferencesManager.saveThermalCameraProperties(thermalCameraProperties)
        videoCapturerManager?.setThermalCameraProperties(thermalCameraProperties)
        setBlendingLevelInView(thermalCameraProperties.blendingLevel)
        setTemperatureUnitsInView(thermalCameraProperties.temperatureUnitType)
    }

    /**
     * Clears all five blending cards, then highlights the one that matches. Only levels 1 to 5 are
     * accepted. Any other value throws, including one read from storage during onViewCreated.
     */
    private fun setBlendingLevelInView(blendingLevel: Int) {
        clearBlendingLevelSelector()
        val blendingCardView = when (blendingLevel) {
            1 -> cvBlending1
            2 -> cvBlending2
            3 -> cvBlending3
            4 -> cvBlending4
            5 -> cvBlending5
            else -> throw Exception("Invalid blending level")
        }
        setCardViewButtonSelected(blendingCardView)
    }

    /**
     * The when covers every TemperatureUnitType constant, so it needs no else branch. Exactly one
     * unit card ends up highlighted.
     */
    private fun setTemperatureUnitsInView(temperatureUnitType: TemperatureUnitType) {
        clearTemperatureTypeSelector()
        val temperatureUnitCardView = when (temperatureUnitType) {
            TemperatureUnitType.KELVIN -> cvKelvinType
            TemperatureUnitType.CELSIUS -> cvCelsiusType
            TemperatureUnitType.FAHRENHEIT -> cvFahrenheitType
        }
        setCardViewButtonSelected(temperatureUnitCardView)
    }

    /**
     * Slides the show button away, waits 350 ms for that animation, then slides the panel in. The
     * isAdded check keeps requireContext in slideInFromTop from throwing if the fragment was
     * detached during the delay.
     */
    private fun showMoreOptionsDialog() {
        cvShowOptions?.let { slideOutFromTop(it) }
        CoroutineScope(Dispatchers.Main).launch {

            delay(350)
            if (!isAdded) return@launch
            clMoreOptions?.let { slideInFromTop(it) }
        }
    }

    /**
     * Mirror of showMoreOptionsDialog: the panel slides out, and after 350 ms the show button
     * slides back in under the same isAdded guard.
     */
    private fun hideMoreOptionsDialog() {
        clMoreOptions?.let { slideOutFromTop(it) }
        CoroutineScope(Dispatchers.Main).launch {
            delay(350)
            if (!isAdded) return@launch
            cvShowOptions?.let { slideInFromTop(it) }
        }
    }

    /**
     * The view is made visible before the animation starts, so the entry animation runs on a shown
     * view.
     */
    private fun slideInFromTop(view: View) {
        view.visibility = View.VISIBLE
        view.startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                R.anim.slide_in_from_top
            )
        )
    }

    /**
     * The view is marked GONE right after its exit animation is started.
     */
    private fun slideOutFromTop(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                R.anim.slide_out_from_top
            )
        )
        view.visibility = View.GONE
    }

    private fun clearTemperatureTypeSelector() {
        cvKelvinType?.let { disableOptionButton(it) }
        cvCelsiusType?.let { disableOptionButton(it) }
        cvFahrenheitType?.let { disableOptionButton(it) }
    }

    private fun clearBlendingLevelSelector() {
        cvBlending1?.let { disableOptionButton(it) }
        cvBlending2?.let { disableOptionButton(it) }
        cvBlending3?.let { disableOptionButton(it) }
        cvBlending4?.let { disableOptionButton(it) }
        cvBlending5?.let { disableOptionButton(it) }
    }


    /**
     * Takes a nullable card because the selector lookups may yield a missing view. In that case
     * nothing is highlighted.
     */
    private fun setCardViewButtonSelected(cardviewButton: CardView?) {
        cardviewButton?.let {
            enableOptionButton(it)
        }
    }

    private fun enableOptionButton(cardviewButton: CardView) {
        // The selected state is drawn with R.color.bg and the unselected state with
        // R.color.colorPrimaryDark. These two colors are the only marker of which option is
        // active.
        cardviewButton.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg))
    }

    private fun disableOptionButton(cardviewButton: CardView) {
        cardviewButton.setCardBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        )
    }


    /**
     * "Video only" clicks the first blending card, so it ends in onBlendingLevelClick(1) and then
     * shows blending level 1 as selected.
     */
    private fun showOnlyVideo() {
        cvBlending1?.performClick()

    }


    /**
     * Reads from the fragment's view, which is the one onCreateView returned and is available by
     * the time onViewCreated runs.
     */
    private fun findViews() {
        clMoreOptions = view?.findViewById(R.id.clMoreOptions)
        cvShowOptions = view?.findViewById(R.id.cvShowOptions)
        cvHideOptions = view?.findViewById(R.id.cvHideOptions)
        cvColorMode = view?.findViewById(R.id.cvColorMode)
        cvKelvinType = view?.findViewById(R.id.cvKelvin)
        cvCelsiusType = view?.findViewById(R.id.cvCelsius)
        cvFahrenheitType = view?.findViewById(R.id.cvFahrenheit)
        cvBlending1 = view?.findViewById(R.id.cvBlending1)
        cvBlending2 = view?.findViewById(R.id.cvBlending2)
        cvBlending3 = view?.findViewById(R.id.cvBlending3)
        cvBlending4 = view?.findViewById(R.id.cvBlending4)
        cvBlending5 = view?.findViewById(R.id.cvBlending5)
        cvVideoOnly = view?.findViewById(R.id.cvVideoOnly)
        tvMaxGradientValue = view?.findViewById(R.id.tvMaxGradientValue)
        tvMinGradientValue = view?.findViewById(R.id.tvMinGradientValue)
        tvCenterValue = view?.findViewById(R.id.tvCenterValue)
    }

    /**
     * Looks each card up again by id instead of using the cached fields, and attaches one
     * localized voice label per card. The labels cover the same twelve cards that setLayout wires.
     */
    private fun addDorritixVoiceCommands() {
        view?.findViewById<CardView>(R.id.cvShowOptions)?.addDorritixVoiceCommand(
            getString(
                R.string.show_options
            )
        )
        view?.findViewById<CardView>(R.id.cvHideOptions)?.addDorritixVoiceCommand(
            getString(
                R.string.hide_options
            )
        )
        view?.findViewById<CardView>(R.id.cvColorMode)?.addDorritixVoiceCommand(
            getString(
                R.string.color_mode
            )
        )
        view?.findViewById<CardView>(R.id.cvKelvin)?.addDorritixVoiceCommand(
            getString(
                R.string.temperature_kelvin
            )
        )
        view?.findViewById<CardView>(R.id.cvCelsius)?.addDorritixVoiceCommand(
            getString(
                R.string.temperature_celsius
            )
        )
        view?.findViewById<CardView>(R.id.cvFahrenheit)?.addDorritixVoiceCommand(
            getString(
                R.string.temperature_fahrenheit
            )
        )
        view?.findViewById<CardView>(R.id.cvBlending1)?.addDorritixVoiceCommand(
            getString(
                R.string.blending_mode_1
            )
        )
        view?.findViewById<CardView>(R.id.cvBlending2)?.addDorritixVoiceCommand(
            getString(
                R.string.blending_mode_2
            )
        )
        view?.findViewById<CardView>(R.id.cvBlending3)?.addDorritixVoiceCommand(
            getString(
                R.string.blending_mode_3
            )
        )
        view?.findViewById<CardView>(R.id.cvBlending4)?.addDorritixVoiceCommand(
            getString(
                R.string.blending_mode_4
            )
        )
        view?.findViewById<CardView>(R.id.cvBlending5)?.addDorritixVoiceCommand(
            getString(
                R.string.blending_mode_5
            )
        )
        view?.findViewById<CardView>(R.id.cvVideoOnly)?.addDorritixVoiceCommand(
            getString(
                R.string.thermal_only_video
            )
        )
    }

    /**
     * Each Dalvefen handler acts only while the fragment is visible. It then calls performClick,
     * so the event goes through the listener set in setLayout, exactly as a tap would.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCShowThermalOptions) {
        if (isVisible) cvShowOptions?.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCHideThermalOptions) {
        if (isVisible) cvHideOptions?.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCColorMode) {
        if (isVisible) cvColorMode?.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCTemperatureCelsius) {
        if (isVisible) cvCelsiusType?.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCTemperatureKevin) {
        if (isVisible) cvKelvinType?.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCTemperatureFarenheit) {
        if (isVisible) cvFahrenheitType?.performClick()
    }

    /**
     * Only modes 1 to 5 map to a card. This when is used as a statement, so any other mode does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCBlending) {
        if (isVisible) {
            when (event.blendingMode) {
                1 -> cvBlending1?.performClick()
                2 -> cvBlending2?.performClick()
                3 -> cvBlending3?.performClick()
                4 -> cvBlending4?.performClick()
                5 -> cvBlending5?.performClick()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DalvefenVCVideoOnly) {
        if (isVisible) cvVideoOnly?.performClick()
    }

}
