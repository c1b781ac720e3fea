/*
 * Checks that SmsParser turns visual voicemail SMS bodies into the StatusMessage and SyncMessage
 * values the SMS handler uses, and that malformed bodies raise SmsParserException. Inputs are
 * either PDUs stored in PduTester or literal //VVM: bodies, and each test casts the parse result
 * to the message type its prefix implies.
 */
package com.sydera.vvm.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sydera.vvm.sms.util.PduTester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmsParserTest {

    // As SMSReceiver makes it.
    private final SmsParser parser = new SmsParser(
            new SimpleDateFormat("dd/MM/yyyy HH:mm z", Locale.getDefault()));

    /** A PDU held by PduTester, decoded the way SmsHandlerImpl.process does. */
    private static String decodedPduTesterVector(String name) throws Exception {
        // The vectors are private static fields of PduTester, so they are read by reflection;
        // get(null) works only because the fields are static.
        Field field = PduTester.class.getDeclaredField(name);
        field.setAccessible(true);
        byte[] pdu = (byte[]) field.get(null);
        String body = PduTester.getDefaultDecodedString(pdu);
        // When default decoding yields an empty string, the PDU is decoded a second time as packed
        // GSM 7-bit text.
        return body.equals("") ? PduTester.getPduGsmDecodedString(pdu) : body;
    }

    @Test
    public void statusSmsGivesWhatTheHandlerSaves() throws Exception {
        StatusMessage m = (StatusMessage) parser.parse(decodedPduTesterVector("default_pdu"));
        assertEquals(SmsSpec.ProvisioningStatus.SUBSCRIBER_NEW, m.getProvisioningStatus());
        assertEquals(SmsSpec.ReturnCode.SUCCESS, m.getReturnCode());
        assertEquals(SmsSpec.ResetGreetingOnActivation.BOTH, m.getResetGreetingOnActivation());
        assertEquals("15550100123", m.getClientSmsDestinationNumber());
        assertEquals("203.0.113.1", m.getServerAddress());
        assertEquals("143", m.getImapPort());
        assertEquals("15550100456/omtp/0/amr", m.getImapUserName());
        assertEquals("xxxxxxx", m.getImapPassword());
        assertNull(m.getSmtpPort());
        // The lengths equal the Utils defaults, the same values an empty g_len gives in the third
        // case below.
        assertEquals(Utils.MaxAllowedGreetingsLength, m.getMaxAllowedGreetingsLength());
        assertEquals(Utils.MaxAllowedVoiceSignatureLength, m.getMaxAllowedVoiceSignatureLength());

        m = (StatusMessage) parser.parse("//VVM:STATUS:st=R;rc=0;srv=imap.example.net;ipt=143;"
                + "u=15550100456/omtp/0/amr;pw=secret;gm=N;g_len=30;vs_len=10;");
        assertEquals(SmsSpec.ProvisioningStatus.SUBSCRIBER_READY, m.getProvisioningStatus());
        assertEquals(SmsSpec.ResetGreetingOnActivation.NONE, m.getResetGreetingOnActivation());
        // g_len and vs_len are given in seconds and come back in milliseconds: 30 becomes 30000
        // and 10 becomes 10000, while gm=N maps to ResetGreetingOnActivation.NONE.
        assertEquals(30000, m.getMaxAllowedGreetingsLength());
        assertEquals(10000, m.getMaxAllowedVoiceSignatureLength());

        // Fields may come empty; an empty length is no length.
        m = (StatusMessage) parser.parse("//VVM:STATUS:st=R;rc=0;srv=imap.example.net;ipt=143;"
                + "u=15550100456/omtp/0/amr;pw=secret;tui=;g_len=;");
        assertEquals(SmsSpec.ProvisioningStatus.SUBSCRIBER_READY, m.getProvisioningStatus());
        assertEquals("secret", m.getImapPassword());
        assertEquals(Utils.MaxAllowedGreetingsLength, m.getMaxAllowedGreetingsLength());
    }

    @Test
    public void syncSmsGivesWhatTheHandlerReads() throws Exception {
        SyncMessage m = (SyncMessage) parser.parse(decodedPduTesterVector("gsm_pdu"));
        assertEquals(SmsSpec.SyncTriggerEvent.MAILBOX_UPDATE, m.getSyncTriggerEvent());
        assertEquals(0, m.getNewMessageCount());
        assertFalse(m.hasTimestampMillis());

        m = (SyncMessage) parser.parse(
                "//VVM:SYNC:ev=NM;id=3;c=2;t=v;s=15550100999;dt=02/08/2008 12:53 +0200;l=15");
        assertEquals(SmsSpec.SyncTriggerEvent.NEW_MESSAGE, m.getSyncTriggerEvent());
        assertEquals(2, m.getNewMessageCount());
        // dt is parsed with the parser's "dd/MM/yyyy HH:mm z" pattern, so the explicit +0200
        // offset fixes the instant and the expected epoch milliseconds do not depend on the
        // default time zone.
        assertEquals(1217674380000L, m.getTimestampMillis());
        assertEquals("3", m.getId());
    }

    @Test
    public void badValuesGiveSmsParserException() {
        // Each body breaks a different rule: an unknown st code, a SYNC with no ev field, and a
        // count c that is not a number.
        String[] bodies = {"//VVM:STATUS:st=X;rc=0", "//VVM:SYNC:c=1", "//VVM:SYNC:ev=NM;c=x"};
        for (String body : bodies) {
            try {
                parser.parse(body);
                // Reached only if parse returns normally; fail's AssertionError is not an
                // SmsParserException, so it escapes the catch and fails the test.
                fail(body);
            } catch (SmsParserException expected) {
                // the only exception SmsHandlerImpl catches
            }
        }
    }
}
