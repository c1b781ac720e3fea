package com.sydera.vvm.sms;

/**
 * The Class OmtpUtil
 */
public class OmtpUtil {

    /**
     * Gets a specific value from <code>enumClass</code> based on the
     * <code>omtpValue</code>.
     *
     * @param omtpValue     the omtp value
     * @param enumClassType the enum class
     * @return the enum value
     * @throws IllegalArgumentException if no enum value matches
     */
    public static <T extends Enum<T> & SmsSpec.EnumValue> T omtpValueToEnumValue(String omtpValue, Class<T> enumClassType) {
        for (T enumValue : enumClassType.getEnumConstants()) {
            if (enumValue.getCode().equals(omtpValue)) {
                return enumClassType.cast(enumValue);
            }
        }
        throw new IllegalArgumentException("No matching enum value found for '" + omtpValue + "' in " + enumClassType.getSimpleName());
    }


}
