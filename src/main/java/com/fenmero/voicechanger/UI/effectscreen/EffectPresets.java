/*
 * Builds a fixed catalogue of voice-effect presets once, when the class is first loaded, and hands
 * it out through the INSTANCE singleton. Each preset pairs a string and a drawable resource with
 * ten effect levels, each clamped to 0–100 by one of the createPreset overloads. The nested
 * EffectPreset holds those levels and returns them through getValues in the same order that the
 * array overload of createPreset reads them, so a preset can be rebuilt from its own values.
 */
package com.fenmero.voicechanger.UI.effectscreen;

import com.fenmero.voicechanger.R;

public final class EffectPresets {
  /**
   * Static initialisers run in textual order, so INSTANCE must stay declared before the static
   * block; otherwise INSTANCE.createPreset would be called on null while the presets are being
   * built.
   */
  public static final EffectPresets INSTANCE = new EffectPresets();
  private static final EffectPreset normalPreset;
  private static final EffectPreset heliumPreset;
  private static final EffectPreset hexaFluoridePreset;
  private static final EffectPreset chipmunkPreset;
  private static final EffectPreset kidPreset;
  private static final EffectPreset beePreset;
  private static final EffectPreset monsterPreset;
  private static final EffectPreset fastPreset;
  private static final EffectPreset slowPreset;
  private static final EffectPreset cavePreset;
  private static final EffectPreset alienPreset;
  private static final EffectPreset giantPreset;
  private static final EffectPreset devilPreset;
  private static final EffectPreset deathPreset;
  private static final EffectPreset radioPreset;
  private static final EffectPreset rainPreset;
  private static final EffectPreset bassPreset;
  private static final EffectPreset midPreset;
  private static final EffectPreset telephonePreset;
  /**
   * Filled last in the static block, after every single preset field has been assigned, so it
   * never holds null entries.
   */
  private static final EffectPreset[] presets;

  private EffectPresets() {
  }

  static {
    // Arguments after the two resource ids follow the order pitch, tempo, rate, echo, reverb,
    // treble, bass, volume, formant, noise. Every literal in this block already lies in 0–100, so
    // clamping leaves them unchanged. Normal is the baseline, and the other presets differ from it
    // only in some of these slots; helium, for example, changes only rate from 50 to 90.
    normalPreset = INSTANCE.createPreset(R.string.normal, R.drawable.ic_effect_normal, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    heliumPreset = INSTANCE.createPreset(R.string.helium, R.drawable.ic_effect_helium, 70.0F, 50.0F, 90.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    hexaFluoridePreset = INSTANCE.createPreset(R.string.hexa_fluoride, R.drawable.ic_effect_hexa_fluoride, 70.0F, 50.0F, 0.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    chipmunkPreset = INSTANCE.createPreset(R.string.chipmunk, R.drawable.ic_effect_chipmunk, 70.0F, 57.0F, 75.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    kidPreset = INSTANCE.createPreset(R.string.kid, R.drawable.ic_effect_kid, 70.0F, 50.0F, 80.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    beePreset = INSTANCE.createPreset(R.string.bee, R.drawable.ic_effect_bee, 70.0F, 62.0F, 90.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    monsterPreset = INSTANCE.createPreset(R.string.monster, R.drawable.ic_effect_monster, 70.0F, 36.0F, 25.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    fastPreset = INSTANCE.createPreset(R.string.fast, R.drawable.ic_effect_fast, 70.0F, 58.0F, 50.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    slowPreset = INSTANCE.createPreset(R.string.slow, R.drawable.ic_effect_slow, 70.0F, 25.0F, 50.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    cavePreset = INSTANCE.createPreset(R.string.cave, R.drawable.ic_effect_cave, 70.0F, 51.0F, 50.0F, 85.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    alienPreset = INSTANCE.createPreset(R.string.alien, R.drawable.ic_effect_alien, 70.0F, 40.0F, 65.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    giantPreset = INSTANCE.createPreset(R.string.giant, R.drawable.ic_effect_giant, 70.0F, 50.0F, 15.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 0.0F);
    devilPreset = INSTANCE.createPreset(R.string.devil, R.drawable.ic_effect_devil, 70.0F, 34.0F, 30.0F, 70.0F, 0.0F, 70.0F, 50.0F, 0.0F, 0.0F, 0.0F);
    deathPreset = INSTANCE.createPreset(R.string.death, R.drawable.ic_effect_death, 70.0F, 34.0F, 12.0F, 75.0F, 0.0F, 50.0F, 50.0F, 0.0F, 0.0F, 0.0F);
    radioPreset = INSTANCE.createPreset(R.string.radio, R.drawable.ic_effect_radio, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 50.0F, 20.0F);
    rainPreset = INSTANCE.createPreset(R.string.rain, R.drawable.ic_effect_rain, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 50.0F, 50.0F, 50.0F, 0.0F, 10.0F);
    bassPreset = INSTANCE.createPreset(R.string.bass, R.drawable.ic_effect_bass2, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 95.0F, 35.0F, 0.0F, 0.0F, 0.0F);
    midPreset = INSTANCE.createPreset(R.string.mid, R.drawable.ic_effect_mid, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 0.0F, 60.0F, 0.0F, 0.0F, 0.0F);
    telephonePreset = INSTANCE.createPreset(R.string.telephone, R.drawable.ic_effect_telephone, 70.0F, 50.0F, 50.0F, 0.0F, 0.0F, 0.0F, 10.0F, 100.0F, 0.0F, 0.0F);
    // The order of this array is the order in which getPresets hands the presets out.
    presets = new EffectPreset[]{normalPreset, heliumPreset, hexaFluoridePreset, chipmunkPreset, kidPreset, beePreset, monsterPreset, fastPreset, slowPreset, cavePreset, alienPreset, giantPreset, devilPreset, deathPreset, radioPreset, rainPreset, bassPreset, midPreset, telephonePreset};
  }

  /**
   * Returns the shared array itself, not a copy, and its EffectPreset objects are mutable through
   * their setters, so anything written through this result is seen by every other caller.
   */
  public final EffectPreset[] getPresets() {
    return presets;
  }

  /**
   * Nested conditional: for min 0 and max 100, 120 gives 100, −5 gives 0 and 42 stays 42. A NaN
   * value fails both comparisons and comes back as NaN.
   */
  public final float clamp(float value, float min, float max) {
    return value < min ? min : value > max ? max : value;
  }

  /**
   * Used only by the static block; every level is forced into 0–100 before being stored.
   */
  private EffectPreset createPreset(int name, int icon, float pitch, float tempo, float rate, float echo, float reverb, float treble, float bass, float volume, float formant, float noise) {
    EffectPreset preset = new EffectPreset();
    preset.setNameRes(name);
    preset.setIconRes(icon);
    preset.setPitch(clamp(pitch, 0f, 100f));
    preset.setTempo(clamp(tempo, 0f, 100f));
    preset.setRate(clamp(rate, 0f, 100f));
    preset.setEcho(clamp(echo, 0f, 100f));
    preset.setReverb(clamp(reverb, 0f, 100f));
    preset.setTreble(clamp(treble, 0f, 100f));
    preset.setBass(clamp(bass, 0f, 100f));
    preset.setVolume(clamp(volume, 0f, 100f));
    preset.setFormant(clamp(formant, 0f, 100f));
    preset.setNoise(clamp(noise, 0f, 100f));
    return preset;
  }

  /**
   * Reads indices 0 to 9 in the same order as getValues, so the array must hold at least ten
   * entries or an ArrayIndexOutOfBoundsException is thrown; a null array throws
   * NullPointerException. Entries beyond index 9 are ignored.
   */
  public final EffectPreset createPreset(int name, int icon, float[] array) {
    EffectPreset preset = new EffectPreset();
    preset.setNameRes(name);
    preset.setIconRes(icon);
    preset.setPitch(clamp(array[0], 0f, 100f));
    preset.setTempo(clamp(array[1], 0f, 100f));
    preset.setRate(clamp(array[2], 0f, 100f));
    preset.setEcho(clamp(array[3], 0f, 100f));
    preset.setReverb(clamp(array[4], 0f, 100f));
    preset.setTreble(clamp(array[5], 0f, 100f));
    preset.setBass(clamp(array[6], 0f, 100f));
    preset.setVolume(clamp(array[7], 0f, 100f));
    preset.setFormant(clamp(array[8], 0f, 100f));
    preset.setNoise(clamp(array[9], 0f, 100f));
    return preset;
  }

  /**
   * Mutable holder of one preset, with int resource ids for its label and icon and ten float
   * levels.
   */
  public static final class EffectPreset {
    private int nameRes;
    private int iconRes;
    private float pitch;
    private float tempo;
    private float rate;
    private float echo;
    private float reverb;
    private float treble;
    private float bass;
    private float volume;
    private float formant;
    private float noise;

    /**
     * Sets defaults for pitch, tempo, rate, treble, bass and volume; echo, reverb, formant and
     * noise keep the float default of 0. Both createPreset overloads then overwrite every field.
     */
    public EffectPreset() {
      this.nameRes = R.string.admob_app_id;
      this.iconRes = R.drawable.ic_effect_normal;
      this.pitch = 70f;
      this.tempo = 50f;
      this.rate = 50f;
      this.treble = 50f;
      this.bass = 50f;
      this.volume = 50f;
    }

    public final int getNameRes() {
      return nameRes;
    }

    public final void setNameRes(int newValue) {
      nameRes = newValue;
    }

    public final int getIconRes() {
      return iconRes;
    }

    public final void setIconRes(int newValue) {
      iconRes = newValue;
    }

    public final void setPitch(float newValue) {
      pitch = newValue;
    }

    public final void setTempo(float newValue) {
      tempo = newValue;
    }

    public final void setRate(float newValue) {
      rate = newValue;
    }

    public final void setReverb(float newValue) {
      reverb = newValue;
    }

    public final void setTreble(float newValue) {
      treble = newValue;
    }

    public final void setBass(float newValue) {
      bass = newValue;
    }

    public final void setVolume(float newValue) {
      volume = newValue;
    }

    public final void setFormant(float newValue) {
      formant = newValue;
    }

    public final void setNoise(float newValue) {
      noise = newValue;
    }

    public final void setEcho(float newValue) {
      echo = newValue;
    }

    // Значения в том же порядке, что и массив для createPreset(int, int, float[])
    public final float[] getValues() {
      // Builds a new array on each call, so changing the result does not change the preset.
      return new float[]{pitch, tempo, rate, echo, reverb, treble, bass, volume, formant, noise};
    }
  }
}
