/*
 * Double dispatch for output connectors: each connector's visit(visitor) calls
 * visitor.visit(this), which selects the overload for its concrete class. A new connector type
 * needs a new Visitor method, and every implementation must then handle it.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.output.gateway.ScriptConnector;

public interface IOutputConnectorVisitor {

	public static interface Visitor<T> {
		public abstract T visit(WindowsFolderConnector connector);
		public abstract T visit(ScriptConnector connector);
		public abstract T visit(DataConnector connector);
		public abstract T visit(FileConnector connector);
		public abstract T visit(DMSConnector connector);
	}

	/**
	 * Implementations return visitor.visit(this) so the compile-time type of this picks the
	 * overload.
	 */
	public abstract <T> T visit(Visitor<T> visitor);

}
