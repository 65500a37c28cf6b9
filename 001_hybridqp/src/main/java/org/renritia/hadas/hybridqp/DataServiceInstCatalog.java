package org.renritia.hadas.hybridqp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.renritia.hadas.hybridqp.Log.Log;

/**
 * Maps service names to instances read from a whitespace-separated file. A later line with the
 * same service name replaces the earlier entry.
 */
public class DataServiceInstCatalog {
	private HashMap<String, DataServiceInst> dataServiceInstances;
	
	public DataServiceInstCatalog() {
		dataServiceInstances = new HashMap<String, DataServiceInst>();
	}
	
	/**
	 * A null filename leaves the catalog empty, but the log line is still written.
	 */
	public void initialize(String dataServInstFilename) {
		if (dataServInstFilename != null) {
			this.initDataServiceInstances(dataServInstFilename);
		}
		Log.out.println("Initialized data service instances catalog");
	}
	
	
	private void initDataServiceInstances(String filename) {
		try (BufferedReader input = new BufferedReader(new FileReader(new File(filename)))) {
			String line = null;
			while ((line = input.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				
				// stream entries carry an extra gateway address token
				StringTokenizer tokenizer = new StringTokenizer(line);
				// Exactly four tokens mean a stream entry: communication, gateway, service
				// address, name. Any other count is read as on-demand from the first three tokens.
				// Fewer than three tokens makes nextToken throw NoSuchElementException, which this
				// method does not catch; the file is closed all the same.
				boolean isStream = (tokenizer.countTokens() == 4);
				
				String communication = tokenizer.nextToken();
				
				String gatewayAddress = null;
				if (isStream) {
					gatewayAddress = tokenizer.nextToken();
				}
				String serviceAddress = tokenizer.nextToken();
				String serviceName = tokenizer.nextToken();
				Log.out.println("DataServiceInstCatalog.initDataServiceInstances() serviceName=" + serviceName);
				
				if (isStream) {
					StreamDataServiceInst streamDataServInst = new StreamDataServiceInst(communication, gatewayAddress, serviceAddress, serviceName);
					dataServiceInstances.put(serviceName, streamDataServInst);
				} else {
					OnDemandDataServiceInst onDemandDataServInst = new OnDemandDataServiceInst(communication, serviceAddress, serviceName);
					dataServiceInstances.put(serviceName, onDemandDataServInst);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a name not in the catalog.
	 */
	public DataServiceInst getDataServiceInstance(String name) {
		return dataServiceInstances.get(name);
	}
}
