/*
 * Forwards a merchant sign-up or update request from the incoming message to a remote SOAP
 * service. execute takes the credentials from the call arguments and about fifty fields from the
 * INP_DAT node, turns missing values into empty strings with nullSwitch, and packs them into a
 * fixed-order array. It then calls login to get a token, retrying once, and passes the token and
 * the array to BusinessFlowServrce, which sends them as positional string parameters. Both remote
 * calls read the endpoint from the bsf.ws.location system property, and both return null when the
 * call throws. execute reports the outcome as 0, 1 or 2.
 */
package com.brinofen.bsf.bsfservice;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class AutosignWebService {
	/**
	 * Trace logger that writes to BSF_WS.trc. Each instance gets its own, and execute hands it to
	 * BusinessFlowServrce so that method's output lands in the same trace.
	 */
	private Logger log = new Logger("BSF_WS.trc");
	
	/**
	 * Returns 0 when a login token was obtained and the business call answered with anything other
	 * than null or BR001. Returns 1 when both login attempts fail, and 2 when the business call
	 * fails after either login. A missing INP_DAT node or an empty args ends in a HiException
	 * instead of a code.
	 */
	public int execute(HiATLParam args, HiMessageContext ctx) throws HiException, UnsupportedEncodingException {
		HiMessage mess = ctx.getCurrentMsg();
		log.info("START");
		
		
		// The credentials come from the call arguments, not the message body. nullSwitch turns a
		// null into an empty string, so the later logging and the SOAP call never see null.
		String  UserName = HiArgUtils.getStringNotNull(args,"USR_NM");
		UserName=nullSwitch(UserName);
		String  Password = HiArgUtils.getStringNotNull(args,"PWD");
		Password=nullSwitch(Password);
		HiETF root = mess.getETFBody();
	
		// Only the user name is written to the trace; the password is replaced by a fixed mask.
		log.info(new StringBuffer("UserName=").append(UserName).append("  Password=").append("******").toString());
		HiETF inputData = root.getChildNode("INP_DAT");
		
		// Without the INP_DAT node there is nothing to send, so the request fails with error
		// 213307 before any remote call.
		if (inputData == null) {
            throw new HiException("213307", "INP_DAT");
		}
		
		String MERC_ID=inputData.getChildValue("MERC_ID"); 
		String   bsftype= null;       // 0 = new registration, 1 = modification (MERC_ID present)
		// Only a null from getChildValue selects type 0; a present but empty value still counts as
		// 1. An absent MERC_ID is still sent, as an empty string in slot 1, so the array keeps its
		// fixed layout.
		if(MERC_ID==null){
			bsftype="0";
			MERC_ID=nullSwitch(MERC_ID);
		}
		else{
			bsftype="1";
		}
		
		String MERC_CNM=inputData.getChildValue("MERC_CNM");   
		MERC_CNM=nullSwitch(MERC_CNM);
		String REG_ID=inputData.getChildValue("REG_ID");   
		REG_ID=nullSwitch(REG_ID);
		String BUS_ADDR=inputData.getChildValue("BUS_ADDR");    
		BUS_ADDR=nullSwitch(BUS_ADDR);
		String BNK_NO=inputData.getChildValue("WC_BNK");
		BNK_NO=nullSwitch(BNK_NO);
		String BNK_ACNM=inputData.getChildValue("BNK_ACNM");    
		BNK_ACNM=nullSwitch(BNK_ACNM);
		String STL_OAC=inputData.getChildValue("STL_OAC"); 
		STL_OAC=nullSwitch(STL_OAC);
		String OPN_BNK_DESC=inputData.getChildValue("OPN_BNK_DESC");  
		OPN_BNK_DESC=nullSwitch(OPN_BNK_DESC);
		String WEB_UR=inputData.getChildValue("WEB_URL");  
		WEB_UR=nullSwitch(WEB_UR);
		String USR_OPR_MBL=inputData.getChildValue("USR_OPR_MBL");  
		USR_OPR_MBL=nullSwitch(USR_OPR_MBL);
		String BUS_CTT_PSN_CNM=inputData.getChildValue("BUS_CTT_PSN_CNM");  
		BUS_CTT_PSN_CNM=nullSwitch(BUS_CTT_PSN_CNM);
		String BUS_MBL_TEL=inputData.getChildValue("BUS_MBL_TEL");  
		BUS_MBL_TEL=nullSwitch(BUS_MBL_TEL);
		String BUS_EMAIL=inputData.getChildValue("BUS_EMAIL");  
		BUS_EMAIL=nullSwitch(BUS_EMAIL);
		String TEC_CTT_PSN_CNM=inputData.getChildValue("TEC_CTT_PSN_CNM");  
		TEC_CTT_PSN_CNM=nullSwitch(TEC_CTT_PSN_CNM);
		String TEC_MBL_TEL=inputData.getChildValue("TEC_MBL_TEL");  
		TEC_MBL_TEL=nullSwitch(TEC_MBL_TEL);	
		String TEC_EMAIL=inputData.getChildValue("TEC_EMAIL");  
	    TEC_EMAIL=nullSwitch( TEC_EMAIL);	
	    String FILE_PATH=inputData.getChildValue("FILE_PATH");  
		FILE_PATH=nullSwitch(FILE_PATH);
		String BUS_LIC_NM=inputData.getChildValue("BUS_LIC_NM");  
		BUS_LIC_NM=nullSwitch( BUS_LIC_NM);
		String TAX_REG_NM=inputData.getChildValue("TAX_REG_NM");  
		TAX_REG_NM=nullSwitch( TAX_REG_NM);
		String ORG_INS_NM=inputData.getChildValue("ORG_INS_NM");  
		ORG_INS_NM=nullSwitch( ORG_INS_NM);
		String ELEC_SIG_FLG=inputData.getChildValue("ELEC_SIG_FLG");  
		ELEC_SIG_FLG=nullSwitch( ELEC_SIG_FLG);
		// The fields from here on are read first and defaulted to empty strings in the block
		// below; the result is the same as the read-then-default pattern above.
		String WEB_NM=inputData.getChildValue("WEB_NM"); 
		String MERC_TRD_CLS=inputData.getChildValue("MERC_TRD_CLS");
		String MERC_TRD_CLS_DESC=inputData.getChildValue("MERC_TRD_CLS_DESC");
		String ICP_ID=inputData.getChildValue("ICP_ID");
		String TEC_MSN_QQ=inputData.getChildValue("TEC_MSN_QQ");
		String CALL_CTT_PSN_CNM=inputData.getChildValue("CALL_CTT_PSN_CNM");
		String CALL_MBL_TEL=inputData.getChildValue("CALL_MBL_TEL");
		String CALL_EMAIL=inputData.getChildValue("CALL_EMAIL");
		String CALL_MSN_QQ=inputData.getChildValue("CALL_MSN_QQ");
		String STL_FLG=inputData.getChildValue("STL_FLG");
		String STL_ID_NO=inputData.getChildValue("STL_ID_NO");
		String OPN_BNK_PROV=inputData.getChildValue("OPN_BNK_PROV");
		String OPN_BNK_CITY=inputData.getChildValue("OPN_BNK_CITY");
		String WC_BNK_NM=inputData.getChildValue("WC_BNK_NM");
		String WC_LBNK_NO=inputData.getChildValue("WC_LBNK_NO");
		String AUTOBLFLG=inputData.getChildValue("AUTOBLFLG");
		String STL_TRF_DAYS=inputData.getChildValue("STL_TRF_DAYS");
		String STL_MOD=inputData.getChildValue("STL_MOD");
		String STL_MOD_DESC=inputData.getChildValue("STL_MOD_DESC");
		String STL_PERD=inputData.getChildValue("STL_PERD");
		String ASTL_PERD_DESC=inputData.getChildValue("ASTL_PERD_DESC");
		String STL_DAY_BIT=inputData.getChildValue("STL_DAY_BIT");
		String NEED_INV_FLG=inputData.getChildValue("NEED_INV_FLG");
		String INV_MOD=inputData.getChildValue("INV_MOD");
		String FIN_CTT_PSN_CNM=inputData.getChildValue("FIN_CTT_PSN_CNM");
		String FIN_MBL_TEL=inputData.getChildValue("FIN_MBL_TEL");
		String INV_TIT=inputData.getChildValue("INV_TIT");
		String INV_MAIL_ADDR=inputData.getChildValue("INV_MAIL_ADDR");
		String INV_MAIL_ZIP=inputData.getChildValue("INV_MAIL_ZIP");
		String USR_OPR_NM=inputData.getChildValue("USR_OPR_NM");
		
			WEB_NM= nullSwitch(WEB_NM);
			MERC_TRD_CLS = nullSwitch(MERC_TRD_CLS);
			MERC_TRD_CLS_DESC= nullSwitch(MERC_TRD_CLS_DESC);
			ICP_ID= nullSwitch(ICP_ID);
			TEC_MSN_QQ= nullSwitch(TEC_MSN_QQ);
			CALL_CTT_PSN_CNM= nullSwitch(CALL_CTT_PSN_CNM);
			CALL_MBL_TEL= nullSwitch(CALL_MBL_TEL);
			CALL_EMAIL= nullSwitch(CALL_EMAIL);
			CALL_MSN_QQ= nullSwitch(CALL_MSN_QQ);
			STL_FLG= nullSwitch(STL_FLG);
			STL_ID_NO= nullSwitch(STL_ID_NO);
			OPN_BNK_PROV= nullSwitch(OPN_BNK_PROV);
			OPN_BNK_CITY= nullSwitch(OPN_BNK_CITY);
			WC_BNK_NM= nullSwitch(WC_BNK_NM);
			WC_LBNK_NO= nullSwitch(WC_LBNK_NO);
			AUTOBLFLG= nullSwitch(AUTOBLFLG);
			STL_TRF_DAYS= nullSwitch(STL_TRF_DAYS);
			STL_MOD= nullSwitch(STL_MOD);
			STL_MOD_DESC= nullSwitch(STL_MOD_DESC);
			STL_PERD= nullSwitch(STL_PERD);
			ASTL_PERD_DESC= nullSwitch(ASTL_PERD_DESC);
			STL_DAY_BIT= nullSwitch(STL_DAY_BIT);
			NEED_INV_FLG= nullSwitch(NEED_INV_FLG);
			INV_MOD= nullSwitch(INV_MOD);
			FIN_CTT_PSN_CNM= nullSwitch(FIN_CTT_PSN_CNM);
			FIN_MBL_TEL= nullSwitch(FIN_MBL_TEL);
			INV_TIT= nullSwitch(INV_TIT);
			INV_MAIL_ADDR= nullSwitch(INV_MAIL_ADDR);
			INV_MAIL_ZIP= nullSwitch(INV_MAIL_ZIP);
			USR_OPR_NM= nullSwitch(USR_OPR_NM);
		
		// Slot order is the wire order: BusinessFlowServrce binds input[i] to parameter name
		// NMDAT[i], so any insertion here must be mirrored there. USR_OPR_MBL fills both slot 10
		// and slot 26.
		String[] DAT={bsftype,							//0
				      MERC_ID,                           //1
				      MERC_CNM,								//2
				      REG_ID,     							//3
				      BUS_ADDR,  							//4
				      BNK_NO,  							    //5
				      BNK_ACNM,    							//6
				      STL_OAC,          					//7
				      OPN_BNK_DESC,							//8
				      WEB_UR,     							//9
				      USR_OPR_MBL,   						//10
				      BUS_CTT_PSN_CNM,						//11
				      BUS_MBL_TEL,   						//12
				      BUS_EMAIL,      						//13
				      TEC_CTT_PSN_CNM,  					//14
				      TEC_MBL_TEL,    						//15
				      TEC_EMAIL,     						//16
				      FILE_PATH,     						//17
				      BUS_LIC_NM,  	                        //18
				      TAX_REG_NM,    						//19
				      ORG_INS_NM,     						//20
				      ELEC_SIG_FLG,    						//21
				      WEB_NM,  								//22
				      MERC_TRD_CLS,    						//23
				      MERC_TRD_CLS_DESC,   					//24
				      ICP_ID,      							//25
				      USR_OPR_MBL,    						//26
				      TEC_MSN_QQ,     						//27
				      CALL_CTT_PSN_CNM,    					//28
				      CALL_MBL_TEL,     				    //29
				      CALL_EMAIL,      						//30
				      CALL_MSN_QQ,      					//31
				      STL_FLG,      						//32
				      STL_ID_NO,     						//33
				      OPN_BNK_PROV,     					//34
				      OPN_BNK_CITY,      					//35
				      WC_BNK_NM,      				        //36
				      WC_LBNK_NO,      						//37
				      AUTOBLFLG,     				        //38
				      STL_TRF_DAYS,      					//39
				      STL_MOD,      						//40
				      STL_MOD_DESC,    					 	//41
				      STL_PERD,      				        //42
				      ASTL_PERD_DESC,    					//43
				      STL_DAY_BIT,    						//44
				      NEED_INV_FLG,     					//45
				      INV_MOD,      					    //46
				      FIN_CTT_PSN_CNM,    					//47
				      FIN_MBL_TEL,    						//48
				      INV_TIT,      					    //49
				      INV_MAIL_ADDR,    					//50
				      INV_MAIL_ZIP,      					//51
				      USR_OPR_NM        					//52
				   };
		// Each value is logged masked. A value longer than four characters keeps its last four, so
		// an 11-character value ending in 1234 logs as ******1234; four or fewer characters log as
		// ******. Every slot was defaulted above, so length() never meets a null.
		for(int i=0;i<DAT.length;i++){
			log.info(DAT[i].length() > 4 ? "******" + DAT[i].substring(DAT[i].length() - 4) : "******");
		}
		String res=null;
		// A zero-size args raises error 220026 here, before any login is tried.
		if(args == null || args.size() == 0) {
			throw new HiException("220026", "参数为空");
		}else { 
			// A reply of exactly 10 characters is treated as a failure code rather than a token,
			// and null means the SOAP call threw. Any other string is used as the token.
			res=login(UserName,Password,log); 
			
			if((res!=null)&&(res.length()!=10)){
		    	log.info(new StringBuffer("frist login in seccsse!").append("******").toString());
		    	String resvalue=BusinessFlowServrce(res,DAT,log);
		    	log.info(new StringBuffer("******").append("   ").append(resvalue).toString());
		    	// BR001 and null are the only replies counted as a failed business call. Any other
		    	// reply, whatever its content, leads to return 0.
		    	if((resvalue==null)||("BR001".equals(resvalue))){
		    		log.info(new StringBuffer("BusinessFlowServrce failed!").append(resvalue).toString());
		    		return 2;
		    	}
		    	
		    }
			else{
		    	log.info(new StringBuffer("frist login in failed!").append(res).toString());
		    	// There is one retry only. A second null or 10-character reply ends with code 1
		    	// without calling the business service.
		    	res=login(UserName,Password,log);
		    	if((res==null)||(res.length()==10)){
		    		log.info(new StringBuffer("second login in failed!").append(res).toString());
		    		return 1;
		    	}
		    	else{
		    		log.info(new StringBuffer("second login in seccsse!").append("******").toString());
		    		
		    		// This is the same business call and failure test as the first-login path, but
		    		// the reply is not logged on success.
		    		String resvalue=BusinessFlowServrce(res,DAT,log);
		    		if((resvalue==null)||("BR001".equals(resvalue))){
		    			log.info(new StringBuffer("BusinessFlowServrce failed!").append(resvalue).toString());
		    			return 2;
		    		}
		    		
		    	}
		    }
			
		}
		return 0;	
	}
	/**
	 * Returns the argument unchanged unless it is null, in which case it returns the empty string;
	 * for example, null gives "" and "A" gives "A".
	 */
	public static String nullSwitch(String src) {
		if (src == null) {
			src = "";
		}
		return src;
	}
	
	public static String login(String UserName,String Password,Logger log) {
		// The endpoint can be overridden with the system property bsf.ws.location. It is read on
		// every call, so a property change affects the next request.
		String location = System.getProperty("bsf.ws.location", "http://203.0.113.10/webservice/service.php?wsdl");
		String soapUrl="urn:bsfwebserviceAction"; 
		String opSpace="urn:BsfWebservice";
		// Calls use the SOAP encoding style and send the operation namespace as the SOAPAction
		// value.
		String codeStyle="http://schemas.xmlsoap.org/soap/encoding/";
		String res=null;
		String operationName = "Login";
		// A new Axis Service and Call are built for each login, so nothing is shared between the
		// first attempt and the retry.
		Service service = new Service();
		try {
			Call call = (Call)service.createCall();
			call.setTargetEndpointAddress(location) ;
			call.setOperationName(new QName(soapUrl,operationName));
			call.addParameter(new QName(opSpace,"UserName"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName(opSpace,"Password"), XMLType.XSD_STRING, ParameterMode.IN);
			call.setEncodingStyle(codeStyle);
			call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_STRING);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI(soapUrl);
			
			try {
				Object[] inParams = new Object[] {UserName,Password};
				// The two values are bound by position to the declared UserName and Password
				// parameters, and the reply is cast to String.
				res = (String) call.invoke(inParams);
				
			} catch (RemoteException e) {
				// A remote fault is only printed to standard error. res stays null, which execute
				// treats as a failed login.
				e.printStackTrace();
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * 商户业务流程接
	 */
	public static String BusinessFlowServrce(String token,String[] input,Logger log) {
		// Uses the same endpoint lookup, namespaces and encoding as login, so both calls go to one
		// service.
		String location = System.getProperty("bsf.ws.location", "http://203.0.113.10/webservice/service.php?wsdl");
		String soapUrl="urn:bsfwebserviceAction"; 
		String opSpace="urn:BsfWebservice";
		String codeStyle="http://schemas.xmlsoap.org/soap/encoding/";
		String res=null;
		// Parameter names sent for each input slot, in the same order as execute's DAT array. Slot
		// 1 carries the MERC_ID value under the name USRNM, and USR_OPR_MBL appears twice, as in
		// DAT.
		String[] NMDAT={"TYPE",
				        "USRNM",
				       "MERC_CNM",
					      "REG_ID",
					      "BUS_ADDR",
					      "BNK_NO",
					      "BNK_ACNM",
					      "STL_OAC",
					      "OPN_BNK_DESC",
					      "WEB_UR",
					      "USR_OPR_MBL",
					      "BUS_CTT_PSN_CNM",
					      "BUS_MBL_TEL",
					      "BUS_EMAIL",
					      "TEC_CTT_PSN_CNM",
					      "TEC_MBL_TEL",
					      "TEC_EMAIL",
					      "FILE_PATH",
					      "BUS_LIC_NM",
					      "TAX_REG_NM",
					      "ORG_INS_NM",
					      "ELEC_SIG_FLG",
					      "WEB_NM",
					      "MERC_TRD_CLS",
					      "MERC_TRD_CLS_DESC",
					      "ICP_ID",
					      "USR_OPR_MBL",
					      "TEC_MSN_QQ",
					      "CALL_CTT_PSN_CNM",
					      "CALL_MBL_TEL",
					      "CALL_EMAIL",
					      "CALL_MSN_QQ",
					      "STL_FLG",
					      "STL_ID_NO",
					      "OPN_BNK_PROV",
					      "OPN_BNK_CITY",
					      "WC_BNK_NM",
					      "WC_LBNK_NO",
					      "AUTOBLFLG",
					      "STL_TRF_DAYS",
					      "STL_MOD",
					      "STL_MOD_DESC",
					      "STL_PERD",
					      "ASTL_PERD_DESC",
					      "STL_DAY_BIT",
					      "NEED_INV_FLG",
					      "INV_MOD",
					      "FIN_CTT_PSN_CNM",
					      "FIN_MBL_TEL",
					      "INV_TIT",
					      "INV_MAIL_ADDR",
					      "INV_MAIL_ZIP",
					      "USR_OPR_NM"
			
	};
		
		String operationName = "BusinessFlowServrce";
		Service service = new Service();
		log.info(" BusinessFlowServrce began");
		try {
			Call call = (Call)service.createCall();
			call.setTargetEndpointAddress(location) ;
			call.setOperationName(new QName(soapUrl,operationName));
			// Token is declared first so that the token in inParams[0] lines up with it; the 53
			// names follow.
			call.addParameter(new QName(opSpace,"Token"), XMLType.XSD_STRING, ParameterMode.IN);
			for(int i=0;i<NMDAT.length;i++){
				call.addParameter(new QName(opSpace,NMDAT[i]), XMLType.XSD_STRING, ParameterMode.IN);
				// Only the parameter names are logged, never the values.
				log.info(NMDAT[i]);
			}
			call.setEncodingStyle(codeStyle);
			call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_STRING);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI(soapUrl);
			
			
			try {
				int num=input.length;
				// The argument array is one longer than input: the token comes first, then
				// input[i] at i+1. With DAT's 53 slots that makes 54 values for the 54 declared
				// parameters.
				Object[] inParams = new Object[num+1];
				inParams[0]=token;
				for(int i=0;i<num;i++){
					inParams[i+1]=input[i];
				}
				
				res = (String) call.invoke(inParams);
				return res;
				
			} catch (RemoteException e) {
				// As in login, a remote fault leaves res null, which execute turns into return
				// code 2.
				e.printStackTrace();
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Empty entry point; running the class directly does nothing.
	 */
	public static void main(String[] args) throws Exception {
	}


}
