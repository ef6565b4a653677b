/*
 * Runs AutosignWebService end to end through HostExample against an in-process MerchantWebService,
 * checking both the code execute returns and what the service ends up storing. Before each test a
 * fresh service starts on a free local port and its WSDL address is published in the
 * bsf.ws.location system property; after the test the service is stopped, so merchant ids restart
 * at 1 in every test.
 */
package com.brinofen.bsf.bsfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.HostExample;
import stubs.MerchantWebService;

public class AutosignWebServiceTest {
	/**
	 * Every name is sent with its own lowercase form as value, so each stored value can be matched
	 * to its field and searched for in the trace file.
	 */
	private static final String[] FIELDS = ("MERC_CNM REG_ID BUS_ADDR WC_BNK BNK_ACNM STL_OAC OPN_BNK_DESC WEB_URL"
			+ " USR_OPR_MBL BUS_CTT_PSN_CNM BUS_MBL_TEL BUS_EMAIL TEC_CTT_PSN_CNM TEC_MBL_TEL TEC_EMAIL FILE_PATH"
			+ " BUS_LIC_NM TAX_REG_NM ORG_INS_NM ELEC_SIG_FLG WEB_NM MERC_TRD_CLS MERC_TRD_CLS_DESC ICP_ID TEC_MSN_QQ"
			+ " CALL_CTT_PSN_CNM CALL_MBL_TEL CALL_EMAIL CALL_MSN_QQ STL_FLG STL_ID_NO OPN_BNK_PROV OPN_BNK_CITY"
			+ " WC_BNK_NM WC_LBNK_NO AUTOBLFLG STL_TRF_DAYS STL_MOD STL_MOD_DESC STL_PERD ASTL_PERD_DESC STL_DAY_BIT"
			+ " NEED_INV_FLG INV_MOD FIN_CTT_PSN_CNM FIN_MBL_TEL INV_TIT INV_MAIL_ADDR INV_MAIL_ZIP USR_OPR_NM").split(" ");

	private MerchantWebService service;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the operating system pick a free port, which port() then reports; the only
		// account is merchant with password secret.
		service = new MerchantWebService(0, Collections.singletonMap("merchant", "secret"));
		System.setProperty("bsf.ws.location", "http://127.0.0.1:" + service.port() + "/webservice/service.php?wsdl");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Credentials go last; HostExample passes USR_NM and PWD as component arguments and every
	 * other pair as a child of INP_DAT.
	 */
	private static int run(String password, String... fields) throws Exception {
		List<String> pairs = new ArrayList<String>(Arrays.asList(fields));
		pairs.add("USR_NM=merchant");
		pairs.add("PWD=" + password);
		return HostExample.run(pairs.toArray(new String[0]));
	}

	@Test
	public void newMerchantIsStoredWithEachFieldUnderItsNameAndTracedMasked() throws Exception {
		List<String> pairs = new ArrayList<String>();
		for (String field : FIELDS) {
			pairs.add(field + "=" + field.toLowerCase());
		}
		// The trace logger appends, so an old file would mix earlier runs into the checks below.
		Files.deleteIfExists(Paths.get("BSF_WS.trc"));
		assertEquals(0, run("secret", pairs.toArray(new String[0])));
		String trace = new String(Files.readAllBytes(Paths.get("BSF_WS.trc")), StandardCharsets.UTF_8);
		// Login tokens from the stub are random UUIDs; this fails if any of them reaches the
		// trace.
		assertFalse(trace, trace.matches("(?s).*[0-9a-f]{8}-[0-9a-f]{4}-.*"));
		// The stub numbers a new merchant as its count plus one, so the first is "1".
		Map<String, String> stored = service.merchants.get("1");
		assertEquals("0", stored.get("TYPE"));
		assertEquals("", stored.get("USRNM"));
		for (String field : FIELDS) {
			// Two fields are expected under other names: WC_BNK as BNK_NO and WEB_URL as WEB_UR.
			String name = field.equals("WC_BNK") ? "BNK_NO" : field.equals("WEB_URL") ? "WEB_UR" : field;
			assertEquals(name, field.toLowerCase(), stored.get(name));
			assertFalse(field, trace.contains(field.toLowerCase()));
		}
		// Beyond the fields, only TYPE and USRNM may be stored.
		assertEquals(FIELDS.length + 2, stored.size());
	}

	@Test
	public void changeWithMerchantIdReplacesItsFields() throws Exception {
		assertEquals(0, run("secret", "MERC_CNM=Old", "REG_ID=R1"));
		assertEquals(0, run("secret", "MERC_ID=1", "MERC_CNM=New"));
		assertEquals(1, service.merchants.size());
		Map<String, String> stored = service.merchants.get("1");
		assertEquals("1", stored.get("TYPE"));
		assertEquals("New", stored.get("MERC_CNM"));
		// The change replaces the whole record, so REG_ID, which this run did not give, is stored
		// as an empty string.
		assertEquals("", stored.get("REG_ID"));
	}

	@Test
	public void unknownMerchantIdIsRefused() throws Exception {
		// The stub answers BR001 for a change to an id it does not hold, which the component is
		// expected to return as 2.
		assertEquals(2, run("secret", "MERC_ID=9", "MERC_CNM=New"));
		assertTrue(service.merchants.isEmpty());
	}

	@Test
	public void wrongPasswordFailsBothLogins() throws Exception {
		assertEquals(1, run("wrong", "MERC_CNM=Shop"));
		assertTrue(service.merchants.isEmpty());
	}

	@Test
	public void bodyWithoutInputDataIsAnError() {
		HiATLParam args = new HiATLParam();
		args.put("USR_NM", "merchant");
		args.put("PWD", "secret");
		// The body has no INP_DAT node; the stub HiException message starts with its code, hence
		// the contains check.
		HiMessageContext ctx = new HiMessageContext(new HiMessage(new HiETF(null)));
		HiException e = assertThrows(HiException.class, () -> new AutosignWebService().execute(args, ctx));
		assertTrue(e.getMessage().contains("213307"));
	}
}
