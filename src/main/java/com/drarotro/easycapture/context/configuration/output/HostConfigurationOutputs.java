/*
 * Groups a host's output configurations in a map keyed by SubClass, along with a count of parallel
 * outputs. One constructor takes both values. Another fills the map with default folder and DMS
 * configurations. The third leaves the map null and the count 0. getHostConfigurationOutput turns
 * a requested class into its key by simple name and returns the matching entry or null.
 */
package com.drarotro.easycapture.context.configuration.output;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutput.SubClass;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

import java.util.HashMap;

@OBSpecialDAORegister
public class HostConfigurationOutputs {
	private HashMap<SubClass, HostConfigurationOutput> hostConfigurationOutputs;
	private int nbParallelsOutput;

	public HostConfigurationOutputs(HashMap<SubClass, HostConfigurationOutput> hostConfigurationOutputs, int nbParallelsOutput) {
		this.hostConfigurationOutputs = hostConfigurationOutputs;
		this.nbParallelsOutput = nbParallelsOutput;
	}

	/**
	 * Each call builds a new map holding fresh default instances; nbParallelsOutput is not
	 * assigned and stays 0.
	 */
	public HostConfigurationOutputs(InstanceConfiguration instanceConfiguration) {
		HashMap<SubClass, HostConfigurationOutput> tmpHostConfigurationOutputs = new HashMap<SubClass, HostConfigurationOutput>();
		
		tmpHostConfigurationOutputs.put(HostConfigurationOutput.SubClass.HostConfigurationOutputFolder, new HostConfigurationOutputFolder());
		tmpHostConfigurationOutputs.put(HostConfigurationOutput.SubClass.HostConfigurationOutputDMS, new HostConfigurationOutputDMS());

		setHostConfigurationOutputs(tmpHostConfigurationOutputs);
	}

	public HostConfigurationOutputs() {}

	public void setHostConfigurationOutputs(HashMap<SubClass, HostConfigurationOutput> hostConfigurationOutputs) {
		this.hostConfigurationOutputs = hostConfigurationOutputs;
	}
	
	public HashMap<SubClass, HostConfigurationOutput> getHostConfigurationOutputs() {
		return hostConfigurationOutputs;
	}
	

	/**
	 * For example, HostConfigurationOutputDMS.class yields the simple name
	 * HostConfigurationOutputDMS, valueOf maps it to that key, and the stored entry is returned. A
	 * class with no matching constant makes valueOf throw, which is caught and turned into null; a
	 * null class, a null map or a missing key also give null.
	 */
	public <T extends HostConfigurationOutput> T getHostConfigurationOutput(Class<T> confOutput) {
		try {
			SubClass subC = SubClass.valueOf(confOutput.getSimpleName());
			if (hostConfigurationOutputs!=null && hostConfigurationOutputs.containsKey(subC)){
				return (T) hostConfigurationOutputs.get(subC);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	
	
	public int getNbParallelsOutput() {
		return nbParallelsOutput;
	}

	public void setNbParallelsOutput(int nbParallelsOutput) {
		this.nbParallelsOutput = nbParallelsOutput;
	}

}
