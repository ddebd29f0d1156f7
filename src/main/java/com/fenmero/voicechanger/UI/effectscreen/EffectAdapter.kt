/*
 * Feeds a RecyclerView of voice effects for EffectActivity. Row 0 and rows 4 onward show presets
 * from EffectPresets, while rows 1 to 3 are advanced rows with seek bars for bass, speed/pitch and
 * reverb/echo/mid. Tapping a row stores it as selectedPosition, passes its settings to the
 * activity and calls notifyDataSetChanged, so every row is rebound and only the selected one is
 * highlighted and, if advanced, expanded. Advanced rows keep their settings in a FloatArray built
 * on each bind and shared by their click handlers and seek bar listeners. Slider moves are saved
 * to PreferenceStore, so the next bind reloads them.
 */
package com.fenmero.voicechanger.UI.effectscreen

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.fenmero.util.PreferenceStore
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.effectscreen.EffectPresets.EffectPreset as EffectModel

/**
 * Adapter that maps list positions to preset or advanced rows and tracks which row is selected.
 */
class EffectAdapter(val activity: EffectActivity) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>()
{
    companion object
    {
        // View type for positions 1 to 3, which inflate the layout with seek bars.
        private const val TYPE_ADVANCE = 1
        private const val TYPE_BASIC = 2
        
        // Shared by all adapter instances and filled once by the first constructor, then used to
        // tint the animated equalizer icon on the selected row.
        private var iconTint: ColorStateList? = null

        // Titles and icons for the three advanced rows, indexed by position minus 1; the two
        // arrays must stay the same length and order.
        private val textItems = arrayOf(R.string.bass_booster, R.string.speed_changer, R.string.karaoke)
        private val images = arrayOf(R.drawable.ic_effect_bass, R.drawable.ic_effect_speed_changer, R.drawable.ic_effect_karaoke)

        // Builds a single-colour tint from R.color.white; it must run before any selected row is
        // bound, which the constructor ensures.
        fun initIconTint(ctx: Context) {
            iconTint = ColorStateList.valueOf(ctx.resources.getColor(R.color.white))
        }
    }

    /**
     * Preset list shown in the basic rows; position 0 uses element 0, and position p of 4 or more
     * uses element p - 3.
     */
    private val effects: Array<EffectModel> = EffectPresets.INSTANCE.presets
    /**
     * Starts at 0, so the first preset row is highlighted before any tap.
     */
    private var selectedPosition = 0     // position of the selected effect

    init {
        if (iconTint == null) {
            EffectAdapter.initIconTint(activity)
        }
    }

    /**
     * Three extra rows are added for the advanced controls, so 5 presets give 8 rows.
     */
    override fun getItemCount(): Int = effects.size + 3

    /**
     * Positions 1 to 3 get the advanced layout; all others, including 0, get the basic one.
     */
    override fun getItemViewType(position: Int): Int {
        if (position in 1..3) return TYPE_ADVANCE
        return TYPE_BASIC
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): EffectViewHolder = createHolder(parent, type)

    override fun onBindViewHolder(holder: EffectViewHolder, index: Int) = bindHolder(holder, index)

    /**
     * Binds either an advanced row (positions 1 to 3) or a preset row, then applies the selected
     * or unselected colours shared by both. Rows are rebound after every tap because the click
     * handlers call notifyDataSetChanged.
     */
    fun bindHolder(holder: EffectViewHolder, index: Int)
    {
        if (index in 1..3){
            // Fresh defaults on every bind; the bind helpers below overwrite only some slots from
            // saved preferences (1 speed, 2 pitch, 3 reverb, 4 echo, 5 bass, 6 mid) and leave the
            // rest.
            val effectValues = floatArrayOf(70.0f, 50.0f, 50.0f, 0.0f, 0.0f, 50.0f, 50.0f, 50.0f, 0.0f, 0.0f)
            // init seekbar
            holder.seekBar1?.max = 100
            // All three maximums are reset here because advanced holders are reused across
            // positions 1 to 3, and the speed row lowers seekBar1's maximum to 50.
            holder.seekBar2?.max = 100
            holder.seekBar3?.max = 100
            
            // bind
            holder.title.setText(textItems[index-1])
            // index - 1 maps positions 1, 2 and 3 to array slots 0, 1 and 2.
            val imageRes = images[index-1]
            holder.effectIcon.setImageResource(imageRes)
            // The helper fills effectValues before the click listeners below capture the same
            // array, so a tap applies the values restored from preferences or last set by a
            // slider.
            if (index == 1) bindBassControls(effectValues, holder)
            else if (index == 2) bindSpeedControls(effectValues, holder)
            else bindReverbControls(effectValues, holder)

            // Selecting an advanced row applies its current slider values at once; the rebind then
            // expands its panel.
            holder.effectLayout.setOnClickListener{
                setSelectedPosition(index)
                activity.applyEffectValues(effectValues)

                notifyDataSetChanged()
            }
            
            // Only the selected advanced row shows its sliders; every other advanced row
            // collapses.
            if (index == selectedPosition) holder.advanceLayout?.visibility = View.VISIBLE
            else holder.advanceLayout?.visibility = View.GONE

            // save button
            holder.saveButton.setOnClickListener{
                setSelectedPosition(index)
                activity.applyEffectValues(effectValues)
                // Builds a preset from the row's title, a fixed pause icon and the current slider
                // values, and hands it to the activity as the chosen effect.
                val item = EffectPresets.INSTANCE.createPreset(textItems[index-1], R.drawable.ic_pause, effectValues)
                activity.onEffectSelected(item)
                notifyDataSetChanged()
            }
        }
        else {
            // Turns a list position into a preset index. Position 0 maps to 0, and later positions
            // skip the three advanced rows, so position 4 maps to effects[1].
            var realIndex = index
            when(index){
                0 -> {
                    realIndex = index
                }
                else -> {
                    realIndex = index - 3
                }
            }
            // A position past effects.size + 2 cannot occur because getItemCount limits the range.
            val item = effects[realIndex]
            holder.title.setText(item.nameRes)
            holder.effectIcon.setImageResource(item.iconRes)
            // save button
            if (index == 0) holder.saveButton.visibility = View.GONE
            else holder.saveButton.visibility = View.VISIBLE
                                
            // Basic rows apply the stored preset object instead of a value array.
            holder.effectLayout.setOnClickListener {
                setSelectedPosition(index)

                activity.applyEffect(item)
                notifyDataSetChanged()
            }

            // save button
            holder.saveButton.setOnClickListener{
                // Saving a basic row selects and applies it, then reports the same preset object
                // to the activity.
                setSelectedPosition(index)

                activity.applyEffect(item)
                activity.onEffectSelected(item)
                notifyDataSetChanged()
            }
        }

        // This highlighting runs for both row types; safe-call views are null on basic rows, so
        // those calls do nothing there.
        if (index == selectedPosition){ // highlight the selected effect
            holder.iconState.visibility = View.VISIBLE
            // The cast requires the resource to be an animation list; a new drawable is fetched on
            // each bind, then tinted with the shared white tint and started.
            val mAnimation = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp) as (AnimationDrawable)
            mAnimation.let {
                DrawableCompat.setTintList(it, iconTint)
                
                holder.iconState.setImageDrawable(mAnimation)
                mAnimation.start()
            }
            holder.title.setTextColor(Color.WHITE)
            holder.currentLevel1?.setTextColor(Color.WHITE)
            holder.currentLevel2?.setTextColor(Color.WHITE)
            holder.currentLevel3?.setTextColor(Color.WHITE)
            holder.totalLevel1?.setTextColor(Color.WHITE)
            holder.totalLevel2?.setTextColor(Color.WHITE)
            holder.totalLevel3?.setTextColor(Color.WHITE)
            holder.advanceTitle1?.setTextColor(Color.WHITE)
            holder.advanceTitle2?.setTextColor(Color.WHITE)
            holder.advanceTitle3?.setTextColor(Color.WHITE)
            holder.title.setTextColor(Color.WHITE)
            holder.saveButton.setColorFilter(Color.WHITE)

            // Every branch sets the card colour explicitly, because a reused holder would
            // otherwise keep the colour from its last position.
            holder.effectLayout.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.md_purple_500))
        }
        else {
            // Resets every colour the selected branch changed, so a reused holder does not keep
            // white text or a white save icon on a white card.
            holder.title.setTextColor(Color.BLACK)
            holder.currentLevel1?.setTextColor(Color.BLACK)
            holder.currentLevel2?.setTextColor(Color.BLACK)
            holder.currentLevel3?.setTextColor(Color.BLACK)
            holder.totalLevel1?.setTextColor(Color.BLACK)
            holder.totalLevel2?.setTextColor(Color.BLACK)
            holder.totalLevel3?.setTextColor(Color.BLACK)
            holder.advanceTitle1?.setTextColor(Color.BLACK)
            holder.advanceTitle2?.setTextColor(Color.BLACK)
            holder.advanceTitle3?.setTextColor(Color.BLACK)
            holder.saveButton.setColorFilter(Color.BLACK)
            
            // Hides the animated icon on unselected rows; its animation is not stopped here.
            holder.iconState.visibility = View.GONE

            holder.effectLayout.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        }
    }

    /**
     * Sets up the third advanced row with three sliders on a 0 to 100 range. Reverb and echo are
     * shown as stored, and mid is shown centred, so the default 50 reads as 0.
     */
    private fun bindReverbControls(effectValues:FloatArray, holder:EffectAdapter.EffectViewHolder){
        // change layout for Reverb
        holder.advanceItem3?.visibility = View.VISIBLE
        // Both extra slider rows are shown again because a reused holder may have hidden them
        // while bound as the bass or speed row.
        holder.advanceItem2?.visibility = View.VISIBLE
        holder.advanceTitle1?.setText(R.string.reverb)
        holder.advanceTitle2?.setText(R.string.echo)
        holder.advanceTitle3?.setText(R.string.mid)

        // show the level ranges and restore the saved values
        holder.totalLevel1?.setText("100")
        holder.totalLevel2?.setText("100")
        holder.totalLevel3?.setText("50")
        // Defaults are used until the user first moves a slider: reverb 65, echo 20, mid 50.
        var savedReverb = PreferenceStore.factory.create(activity).getInt("key_effect_reverb", 65)
        var savedEcho = PreferenceStore.factory.create(activity).getInt("key_effect_echo", 20)
        var savedMid = PreferenceStore.factory.create(activity).getInt("key_effect_mid", 50)

        holder.seekBar1?.setProgress(savedReverb)
        holder.seekBar2?.setProgress(savedEcho)
        holder.seekBar3?.setProgress(savedMid)
        holder.currentLevel1?.setText("" + savedReverb)
        holder.currentLevel2?.setText("" + savedEcho)
        // Display is offset by 50, so stored 0 to 100 reads as -50 to 50.
        holder.currentLevel3?.setText("" + (savedMid - 50))
        
        // Loads the restored values into the shared array before any listener or click can apply
        // it.
        effectValues[3] = savedReverb.toFloat()
        effectValues[4] = savedEcho.toFloat()
        effectValues[6] = savedMid.toFloat()

        // seekbar listener
        holder.seekBar1?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The local saved values are captured by these listeners and updated on each drag.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Only user drags are handled, so setProgress calls during binding neither write
                // preferences nor apply effects.
                if (b) {
                    val controlId = 3
                    savedReverb = i
                    PreferenceStore.factory.create(activity).putInt("key_effect_reverb", savedReverb)
                    effectValues[controlId] = savedReverb.toFloat()

                    activity.applyEffectValues(effectValues)

                    holder.currentLevel1?.setText(i.toString() + "")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // seekbar listener
        holder.seekBar2?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (b) {
                    val controlId = 4
                    savedEcho = i
                    PreferenceStore.factory.create(activity).putInt("key_effect_echo", savedEcho)
                    effectValues[controlId] = savedEcho.toFloat()

                    activity.applyEffectValues(effectValues)

                    holder.currentLevel2?.setText(i.toString() + "")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // seekbar listener
        holder.seekBar3?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (b) {
                    val controlId = 6
                    savedMid = i
                    PreferenceStore.factory.create(activity).putInt("key_effect_mid", savedMid)
                    effectValues[controlId] = savedMid.toFloat()

                    activity.applyEffectValues(effectValues)

                    // Same offset as the bind step; progress 80 shows 30.
                    holder.currentLevel3?.setText( "" + (i - 50) )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Sets up the second advanced row: speed on a 0 to 50 slider mapped to stored values 25 to 75,
     * and pitch on a 0 to 100 slider. Both labels show the stored value minus 50.
     */
    private fun bindSpeedControls(effectValues:FloatArray, holder:EffectAdapter.EffectViewHolder){
        // change layout for Speed Changer
        holder.advanceItem3?.visibility = View.GONE
        // The third slider row is hidden here and shown again only by the reverb binding, because
        // holders are shared across the three advanced positions.
        holder.advanceItem2?.visibility = View.VISIBLE
        holder.advanceTitle1?.setText(R.string.speed)
        holder.advanceTitle2?.setText(R.string.pitch)

        // Overrides the 100 set by bindHolder, so bindHolder must run first.
        holder.seekBar1?.setMax(50) //max 50
        // show the level ranges and restore the saved values
        holder.totalLevel1?.setText("25")
        holder.totalLevel2?.setText("50")
        var savedSpeed = PreferenceStore.factory.create(activity).getInt("key_effect_speed", 60)
        var savedPitch = PreferenceStore.factory.create(activity).getInt("key_effect_pitch", 60)

        // Stored speed is offset by 25 to fit the slider; the default 60 gives progress 35.
        holder.seekBar1?.setProgress(savedSpeed - 25)   // progress: 0-50 ~ min - max
        holder.seekBar2?.setProgress(savedPitch)
        // Bind shows savedSpeed - 50 while the listener shows i - 25. These agree because i equals
        // savedSpeed - 25; for example, 60 shows 10 either way.
        holder.currentLevel1?.setText("" + (savedSpeed - 50))
        holder.currentLevel2?.setText("" + (savedPitch - 50))
        
        // Slots 1 and 2 hold the stored speed and pitch, not the slider progress.
        effectValues[1] = savedSpeed.toFloat()
        effectValues[2] = savedPitch.toFloat()
        
        holder.seekBar1?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (b) {
                    val controlId = 1
                    // Progress 0 to 50 becomes stored values 25 to 75; progress 35 stores 60.
                    savedSpeed = i+25       // value: 25 - 75
                    PreferenceStore.factory.create(activity).putInt("key_effect_speed", savedSpeed)
                    effectValues[controlId] = savedSpeed.toFloat()

                    activity.applyEffectValues(effectValues)

                    // Shows i - 25 = savedSpeed - 50, so the centre of the range, 50, reads as 0.
                    holder.currentLevel1?.setText((i - 25).toString() + "")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // seekbar listener
        holder.seekBar2?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (b) {
                    val controlId = 2
                    savedPitch = i
                    PreferenceStore.factory.create(activity).putInt("key_effect_pitch", savedPitch)
                    effectValues[controlId] = savedPitch.toFloat()

                    activity.applyEffectValues(effectValues)

                    holder.currentLevel2?.setText((i - 50).toString() + "")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
    /**
     * Sets up the first advanced row with a single bass slider from 0 to 100. Its label is shifted
     * by 50, so the default 70 shows as 20.
     */
    private fun bindBassControls(effectValues:FloatArray, holder:EffectAdapter.EffectViewHolder){
        // change layout for Bass Boost
        holder.advanceItem2?.visibility = View.GONE
        // Both extra slider rows are hidden because a reused holder may still show them from the
        // speed or reverb row.
        holder.advanceItem3?.visibility = View.GONE
        holder.advanceTitle1?.setText(R.string.bass_level)

        // show the level range and restore the saved value
        holder.totalLevel1?.setText("50")
        // The default of 70 matches the bass slot in the defaults array, so the first bind does
        // not change slot 5.
        var savedBass = PreferenceStore.factory.create(activity).getInt("key_effect_bass", 70)
        holder.seekBar1?.setProgress(savedBass)
        holder.currentLevel1?.setText("" + (savedBass - 50))
        
        // Slot 5 holds the raw 0 to 100 bass value, not the shifted label.
        effectValues[5] = savedBass.toFloat()

        // listener
        holder.seekBar1?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (b) {
                    val controlId = 5
                    savedBass = i
                    PreferenceStore.factory.create(activity).putInt("key_effect_bass", savedBass)
                    effectValues[controlId] = savedBass.toFloat()

                    activity.applyEffectValues(effectValues)

                    holder.currentLevel1?.setText((i - 50).toString() + "")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Chooses the layout from the view type; any type other than TYPE_BASIC inflates the advanced
     * layout.
     */
    fun createHolder(parent:ViewGroup, type:Int) : EffectAdapter.EffectViewHolder {
        if (type == TYPE_BASIC)
            return EffectAdapter.EffectViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_effect, parent, false), type)
        
        return EffectAdapter.EffectViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_effect_advance, parent, false), type)
    }

    /**
     * Only stores the position; callers must call notifyDataSetChanged themselves to redraw the
     * highlight.
     */
    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
    }

    /**
     * Looks up the views of either layout. The basic views are looked up for both types, while the
     * advanced fields stay null unless the type is TYPE_ADVANCE.
     */
    class EffectViewHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val effectIcon: ImageView = itemView.findViewById(R.id.effectIcon)
        val saveButton: ImageView = itemView.findViewById(R.id.saveButton)
        val effectLayout: CardView = itemView.findViewById(R.id.effectLayout)
        val iconState: ImageView = itemView.findViewById(R.id.iconState)

        //advance item
        var advanceLayout:LinearLayout? = null; var advanceItem1:LinearLayout? = null; var advanceItem2:LinearLayout? = null; var advanceItem3:LinearLayout? = null;
        var advanceTitle1:TextView? = null; var advanceTitle2:TextView? = null; var advanceTitle3:TextView? = null;

        var seekBar1:SeekBar? = null; var seekBar2:SeekBar? = null; var seekBar3:SeekBar? = null;

        var currentLevel1:TextView? = null; var currentLevel2:TextView? = null; var currentLevel3:TextView? = null;
        var totalLevel1:TextView? = null; var totalLevel2:TextView? = null; var totalLevel3:TextView? = null;

        /**
         * The lookup depends on the type passed in, so a holder built as basic never gets sliders,
         * even if it is bound at positions 1 to 3.
         */
        init{
            if (type == TYPE_ADVANCE)
            {
                advanceLayout = itemView.findViewById(R.id.advanceLayout); advanceItem1 = itemView.findViewById(R.id.advanceItem1); advanceItem2 = itemView.findViewById(R.id.advanceItem2); advanceItem3 = itemView.findViewById(R.id.advanceItem3)
                advanceTitle1 = itemView.findViewById(R.id.advanceTitle1); advanceTitle2 = itemView.findViewById(R.id.advanceTitle2); advanceTitle3 = itemView.findViewById(R.id.advanceTitle3)
                seekBar1 = itemView.findViewById(R.id.seekBar1); seekBar2 = itemView.findViewById(R.id.seekBar2); seekBar3 = itemView.findViewById(R.id.seekBar3)
                currentLevel1 = itemView.findViewById(R.id.currentLevel1); currentLevel2 = itemView.findViewById(R.id.currentLevel2); currentLevel3 = itemView.findViewById(R.id.currentLevel3)
                totalLevel1 = itemView.findViewById(R.id.totalLevel1); totalLevel2 = itemView.findViewById(R.id.totalLevel2); totalLevel3 = itemView.findViewById(R.id.totalLevel3)
            }
        }
    }
}
