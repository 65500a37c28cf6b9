/*
 * Answers nearest-neighbour lookups against a fixed set of named points. init takes a dataset name
 * and two attribute names from the function call. It then loads every point from the dataset file
 * into an in-memory R-tree. execute reads the two coordinates from each incoming tuple and returns
 * the R-tree's nearest-neighbour result.
 */
package org.renritia.hadas.hybridqp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.compservices.structures.rtree.RTreeIndex;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hsqlparser.TextString;

public class NnHandler extends FunctionHandler {

	String dataset;
	String latAttName;
	String lonAttName;
	RTreeIndex rTreeIndex;

	@Override
	public void init() {

		// Parameter order is fixed: dataset text, then latitude attribute, then longitude
		// attribute. A mismatched type makes the casts throw.
		Term ter = getFunCall().getParameters().get(0);
		dataset = ((TextString) ter).toString();

		ter = getFunCall().getParameters().get(1);
		latAttName = ((Attribute) ter).simpleAttValue();

		ter = getFunCall().getParameters().get(2);
		lonAttName = ((Attribute) ter).simpleAttValue();

		rTreeIndex = new RTreeIndex();

		initDataset();
	}

	@Override
	public Object execute(JSONObject data) {
		String retVal = null;
		try {
			Double lat= data.getDouble(latAttName);
			Double lon = data.getDouble(lonAttName);
			
			if (lat!=null && lon!=null) {
				// The result is whatever string the R-tree returns. It stays null when reading the
				// coordinates throws.
				retVal = rTreeIndex.nearestNeighbor(lat, lon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}

	@Override
	public void destroy() {
		// TODO deallocate Nearest neighbor handler resources
	}

	@Override
	public String displayName() {
		return "nn_" + dataset;
	}

	/**
	 * Each non-blank line of "<dataset>.txt" must be one JSON object with lat, lon, name and id. A
	 * JSON error stops loading at that line, and points read before it stay indexed.
	 */
	public void initDataset() {

		try (BufferedReader input = new BufferedReader(new FileReader(new File(dataset + ".txt")))) {
			String line = null;
			while ((line = input.readLine()) != null) {

				// not processing empty lines
				if (line.trim().length() == 0) {
					continue;
				}

				JSONObject jsonObj = new JSONObject(line);
				double lat = jsonObj.getDouble("lat");
				double lon = jsonObj.getDouble("lon");

				rTreeIndex.insert(jsonObj.getString("name"), jsonObj.getString("id"),
						lat, lon);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
