package com.sydera.vvm.sms.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Gsm7BitEncoderDecoderTest {

    @Test
    public void decodesExtensionTableAndDropsTrailingFill() {
        // Septets ESC 28, 7B, ESC 29, ESC 65 = "{ä}€": 49 bits packed into 7 octets, whose
        // 7 spare zero bits would read as a trailing '@'.
        byte[] packed = {(byte) 0x1B, (byte) 0xD4, (byte) 0x7E, (byte) 0x93, (byte) 0xDA,
                (byte) 0x94, (byte) 0x01};
        assertEquals("{ä}€", new Gsm7BitEncoderDecoder().decode(packed));
        assertEquals("", new Gsm7BitEncoderDecoder().decode(new byte[0]));
    }
}
