// Example start: does the host platform's part. From KEY=VALUE arguments it puts USR_NM and PWD into
// the component's arguments and every other key into the INP_DAT node of the message body, calls
// execute as the host does, and prints the code it returns.
package stubs;

import com.brinofen.bsf.bsfservice.AutosignWebService;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

public class HostExample {
	public static int run(String... pairs) throws Exception {
		HiATLParam args = new HiATLParam();
		HiETF body = new HiETF(null);
		HiETF input = body.addNode("INP_DAT", null);
		for (String pair : pairs) {
			String[] kv = pair.split("=", 2);
			if ("USR_NM".equals(kv[0]) || "PWD".equals(kv[0])) {
				args.put(kv[0], kv[1]);
			} else {
				input.addNode(kv[0], kv[1]);
			}
		}
		return new AutosignWebService().execute(args, new HiMessageContext(new HiMessage(body)));
	}

	public static void main(String[] pairs) throws Exception {
		System.out.println(run(pairs));
	}
}
