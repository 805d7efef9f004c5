/*
 * A plain data holder with only public String fields and no logic: whatever fills it assigns the
 * fields directly and readers take them as they are, so a field never set stays null.
 */
package com.selnelor.dv.biz;

/**
 * The camera's work mode settings: each value and the comma list of its choices (the *Values fields).
 */
public class WorkModeConfig {
    /**
     * The GeneralPurpose group is shaped differently from the rest: an item name, a resolution, a
     * current value and a ValuesList, rather than the value plus Values pairing the later fields
     * follow.
     */
    public String GeneralPurposeCurrentValue;
    public String GeneralPurposeItemName;
    public String GeneralPurposeResolution;
    public String GeneralPurposeValuesList;
    /**
     * Multi-shot modes: burst and continuous each hold a resolution and a rate, timelapse a
     * resolution and an interval, each value sitting next to its list of choices.
     */
    public String multiBurstRate;
    public String multiBurstRateValues;
    public String multiBurstResolution;
    public String multiBurstResolutionValues;
    public String multiContinuousRate;
    public String multiContinuousRateValues;
    public String multiContinuousResolution;
    public String multiContinuousResolutionValues;
    public String multiTimelapseInterval;
    public String multiTimelapseIntervalValues;
    public String multiTimelapseResolution;
    public String multiTimelapseResolutionValues;
    /**
     * Photo modes: raw and single hold a resolution, single and timer also a scene, and timer adds
     * its delay time.
     */
    public String photoRawResolution;
    public String photoRawResolutionValues;
    public String photoSingleResolution;
    public String photoSingleResolutionValues;
    public String photoSingleScene;
    public String photoSingleSceneValues;
    public String photoTimerResolution;
    public String photoTimerResolutionValues;
    public String photoTimerScene;
    public String photoTimerSceneValues;
    public String photoTimerTime;
    public String photoTimerTimeValues;
    /**
     * Video modes: loop, normal, photo lapse, video with photo, slow motion and timelapse, again
     * each value followed by its choices field.
     */
    public String videoLoopResolution;
    public String videoLoopResolutionValues;
    public String videoLoopType;
    public String videoLoopTypeValues;
    public String videoNormalResolution;
    public String videoNormalResolutionValues;
    public String videoPhotoLapseInteral;
    public String videoPhotoLapseInteralValues;
    public String videoPhotoMode;
    public String videoPhotoModeValues;
    public String videoPhotoPhotoResolution;
    public String videoPhotoPhotoResolutionValues;
    public String videoPhotoSnapInterval;
    public String videoPhotoSnapIntervalValues;
    public String videoPhotoSnapMode;
    public String videoPhotoSnapModeValues;
    public String videoPhotoVideoResolution;
    public String videoPhotoVideoResolutionValues;
    public String videoSlowResolution;
    public String videoSlowResolutionValues;
    public String videoTimelapseInterval;
    public String videoTimelapseIntervalValues;
    public String videoTimelapseResolution;
    public String videoTimelapseResolutionValues;
}
