/*
 * Keeps a tree node's checksum in step with its children. Each child is recorded as its hex id and
 * current checksum, and every add or removal rehashes the node, so the inherited validity check
 * can detect a changed or stale child list.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public class ChecksumNode extends ChecksumTree {

	/**
	 * Child entries in insertion order. The order feeds the hash, so reordering the same children
	 * changes the node checksum.
	 */
	private List<SimpleChecksumChild> children;

	public ChecksumNode(ObjectId id, String parent, String checksum, List<SimpleChecksumChild> children) {
		super(id, checksum, parent);
		this.parent = parent;
		this.children = children;
	}
	
	public ChecksumNode(String parent){
		super(parent);
		this.children = new ArrayList<SimpleChecksumChild>();
	}
	
	public ChecksumNode(){
		
	}
	
	/**
	 * Ignores null trees and trees without an id, since an entry needs the hex form of the id.
	 */
	public void addChild(ChecksumTree checksumTree){
		if(checksumTree == null || checksumTree.getId() == null){
			return;
		}
		this.children.add(new SimpleChecksumChild(checksumTree.getId().toHexString(), checksumTree.getChecksum()));
		this.checksum = this.generateChecksum();
	}
	
	/**
	 * Only the first entry with a matching id is compared; an id not in the list yields false.
	 */
	public boolean validChildChecksum(String id, String checksum){
		for(SimpleChecksumChild child : children){
			if(child.getId().equals(id)){
				return child.getChecksum().equals(checksum);
			}
		}
		return false;
	}

	@Override
	protected String generateChecksum() {
		// With child checksums a1 then b2 the hashed text is a1b2 followed by a fixed suffix, so a
		// node with no children hashes the suffix alone.
		StringBuilder key = new StringBuilder();
		if(haveChild()){
			for(SimpleChecksumChild checksumTree : children){
				key.append(checksumTree.getChecksum());
			}
		}
		key.append("<checksum-node-salt>");
		return CryptoUtil.generateSHA1String(key.toString());
	}

	public List<SimpleChecksumChild> getChildren() {
		return children;
	}

	public void setChildren(List<SimpleChecksumChild> children) {
		this.children = children;
	}

	@JsonIgnore
	@BsonIgnore
	public boolean isFull(int pNbMaxChildren){
		return this.children != null && this.children.size() >= pNbMaxChildren;
	}
	
	public boolean haveChild(){
		return this.children != null && !this.children.isEmpty();
	}

	public void removeChildren(List<SimpleChecksumChild> childrenToDelete) {
		if(childrenToDelete == null){
			return;
		}
		this.children.removeAll(childrenToDelete);
		checksum=generateChecksum();
	}
	
}
