package com.fenmero.common.event;

/**
 * Posted by QualityDialog after it saves a format or bitrate; carries no data, the screens read the
 * preferences again.
 */
public final class QualitySettingChangeEvent {
}
