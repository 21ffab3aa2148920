/*
 * Yields metadata rows for an optional starting member first and then for each member of an
 * Essbase iterator in index order, each row built by EssbaseMetaRecordBuilder. totalRecords counts
 * both sources when the object is built, so hasNext is a plain count check.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssMember;
import com.brinera.odi.essbase.i18n.Messages;

import java.util.Iterator;

/***
 * This is an iterator implementation on the Essbase Metadata iterator. It
 * returns the starting member first and then the members of the Essbase
 * iterator, building the metadata record for each member.
 */
public class EssbaseMetadataIterator implements Iterator {

	private IEssIterator essIterator;

	private IEssMember startingMember;

	private String[] sourceColumnNames;

	private EssbaseMetaRecordBuilder recordBuilder;

	/**
	 * Index into the Essbase iterator; it lags curIndex by one when a starting member was returned
	 * first.
	 */
	private int iteratorIndex = 0;

	private int curIndex = 0;

	private int totalRecords = 0;

	public EssbaseMetadataIterator(IEssMember startingMbr, IEssIterator iter, String[] colNames, boolean isAccDim, IEssCube cube, MemberAttributeMap mbrAttMap)
			throws Exception {
		this.startingMember = startingMbr;
		this.essIterator = iter;
		this.sourceColumnNames = colNames;

		recordBuilder = new EssbaseMetaRecordBuilder(colNames, isAccDim, cube, mbrAttMap);
		if (essIterator != null)
			totalRecords = essIterator.getCount();

		if (startingMember != null)
			totalRecords++;
	}

	public boolean hasNext() {
		return curIndex < totalRecords;
	}

	public Object next() {
		Object[] record = null;
		try {
			if (curIndex >= totalRecords) {
				throw new EssbaseRecordFetchException(Messages.getMessage("END_OF_RECORDS"));
			}

			if (startingMember != null) {
				record = recordBuilder.getNextRecord(startingMember);
				// Clearing the field makes the starting member come out once, and sends later
				// calls to the Essbase iterator.
				startingMember = null;
				curIndex++;
			} else {
				record = recordBuilder.getNextRecord((IEssMember) essIterator.getAt(iteratorIndex++));
				curIndex++;
			}
			return record;
		} catch (EssException e) {
			throw new EssbaseRecordFetchException(e.getMessage(), e);

		}
	}
 
	/**
	 * Removal is not supported; the call does nothing.
	 */
	public void remove() {
		
	}

}
