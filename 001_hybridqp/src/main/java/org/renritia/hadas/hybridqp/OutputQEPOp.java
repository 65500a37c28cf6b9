package org.renritia.hadas.hybridqp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.xml.ws.Endpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;

public class OutputQEPOp extends QEPOperator {

	private PrintWriter stdOut = null;
	private PrintWriter perfOut = null;

	private long initTime;

	private long outputTimespan;

	private OutputListener outputListener;

	private String outputServiceAddress;
	private String outputServiceName;
	private boolean serviceOutput = true;
	
	private int blockSize;

	private Endpoint endpoint;

	public OutputQEPOp() {
		super(1, 1);
		try {
			stdOut = new PrintWriter(new BufferedWriter(new FileWriter("stdOut.txt")));
			perfOut = new PrintWriter(new BufferedWriter(new FileWriter("perfOut.txt")));
			initTime = System.currentTimeMillis();

			// TODO1 : the outputTimespan should be passed as a parameter
			// TODO2 : more detailed statistics (min, max, mode, median, stde) should be extracted.
			outputTimespan = 6000000;
			serviceOutput = true;
			outputServiceAddress = "http://127.0.0.1:9884";
			outputServiceName = "hqoutput";
			blockSize = 5;

		} catch (IOException ioe) {
			// without its files the operator could not write any result
			throw new UncheckedIOException(ioe);
		}

	}

	@Override
	public void init() {
		if (serviceOutput) {
			publishOutputService();
		}
		Log.out.println("init called in OutputQEPOp");

	}

	public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

	@Override
	public void execute() {

		if (!getUnaryInputQueue().isEmpty()) {
			if (System.currentTimeMillis() < initTime + outputTimespan) {
				JSONObject jsonObj = getUnaryInputQueue().poll();
				getUnaryOutputQueue().add(jsonObj);
				stdOut.println("OUTPUT: " + jsonObj.toString());
				if (outputListener != null) {
					outputListener.output(jsonObj.toString());
				}

				try {
					// latency of positive tuples, in milliseconds
					if (jsonObj.has("tuple_sign") && jsonObj.has("timestamp")) {
						if(jsonObj.getLong("tuple_sign") > 0) {
							perfOut.println("" + (System.currentTimeMillis() - jsonObj.getLong("timestamp")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				stdOut.close();
				perfOut.close();

				Log.out.println("\u0007");

				System.exit(0);

			}
		}

	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in OutputQEPOp");
		if (endpoint != null) {
			endpoint.stop();
		}
		stdOut.close();
		perfOut.close();

	}

	public String toString() {
		return "OUTPUT";
	}

	private void publishOutputService() {

		HQOutputImpl sib = new HQOutputImpl(this);
		endpoint = Endpoint.publish(outputServiceAddress + "/" + outputServiceName, sib);
        Log.out.println("Published output service " + outputServiceName + " at address " 
        		+ outputServiceAddress + "/" + outputServiceName);

	}

	protected String retrieveData() {
		String retStr = null;

		if (!getUnaryOutputQueue().isEmpty()) {

			JSONArray tuples = new JSONArray();

			for (int counter = 0; !getUnaryOutputQueue().isEmpty() && counter < blockSize; counter++) {

				JSONObject tuple = getUnaryOutputQueue().poll();
				tuples.put(tuple);
			}

			retStr = tuples.toString();
		}

		Log.out.println("OutputQEPOp.retrieveData: " + retStr);

		return retStr;
	}

}
