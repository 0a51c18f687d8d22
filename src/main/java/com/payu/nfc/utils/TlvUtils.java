/*
 * Parses TLV-encoded card data into nodes, resolving each tag against TagTable. findValue and
 * findAll read the data one node at a time with parseNode and search the value of any constructed
 * tag recursively. findValue stops at the first node whose tag is among the requested tags, while
 * findAll collects every such node. parseTlvList builds entries that hold only a tag and a length,
 * with no value bytes.
 */
package com.payu.nfc.utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.tlv.b;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.payu.nfc.enums.TagValueType;
import com.payu.nfc.exception.InvalidLengthException;
import com.payu.nfc.iso7816emv.TagDefinition;
import com.payu.nfc.iso7816emv.TagKey;
import com.payu.nfc.iso7816emv.TagTable;
import com.payu.nfc.iso7816emv.TlvEntry;
import com.payu.nfc.iso7816emv.TlvNode;
import com.payu.nfc.iso7816emv.impl.GenericTag;

public abstract class TlvUtils {

	public static final Logger logger = LoggerFactory.getLogger(TlvUtils.class);
	
	public static TagDefinition findTag(int buf) {
		byte[] tagBuffer = net.sf.scuba.tlv.c.b(buf);

		TagDefinition t = (TagDefinition) TagTable.TAGS.get(new TagKey(tagBuffer));
		// Tags missing from TagTable get a new binary GenericTag, so findTag never returns null.
		if (t == null) {
			t = new GenericTag(tagBuffer, TagValueType.BINARY, "[UNKNOWN TAG]", "");
		}
		return t;
	}
	

	public static TlvNode parseNode(b is) {
		TlvNode node = null;
		try {
			// Two or fewer remaining bytes give null, so even a final two-byte element with an
			// empty value is not returned.
			if (is.available() <= 2) {
				return null;
			}
			int tagBuf = is.c();

			TagDefinition tag = findTag(tagBuf);

			int len = is.b();
			// If the declared length is larger than the bytes left, node stays null and callers
			// stop scanning.
			if (is.available() >= len) {
				byte[] lengthBytes = net.sf.scuba.tlv.c.a(len);

				byte[] data = is.d();

				node = new TlvNode(tag, len, lengthBytes, data);
			}
		} catch (EOFException e) {
			logger.f(e.getMessage(), e);
		} catch (IOException e) {
			logger.a(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		return node;
	}
	
	
	public static List parseTlvList(byte[] data) {

		List tlvList = new ArrayList();

		if (data != null) {
			b is = new b(new ByteArrayInputStream(data));

			try {
				while (is.available() > 0) {
					// A single leftover byte cannot hold both a tag and a length, so it is
					// rejected here.
					if (is.available() < 2) {
						throw new InvalidLengthException("Data length < 2 : " + is.available());
					}
					int tagBuf = is.c();

					TagDefinition tag = findTag(tagBuf);

					int len = is.b();

					TlvEntry node = new TlvEntry(tag, len);
					tlvList.add(node);
				}
			} catch (IOException e) {
				logger.a(e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		return tlvList;
	}
	

	public static byte[] findValue(byte[] data, TagDefinition... tags) {
		byte[] results = null;

		if (data != null) {
			b is = new b(new ByteArrayInputStream(data));

			try {
				while (is.available() > 0) {
					TlvNode n = parseNode(is);

					// A null node ends the scan, so anything after a truncated or too-short
					// element is ignored.
					if (n == null) {
						break;
					} else if (ArrayUtils.contains(tags, n.tag)) {
						results = n.value;
						break;
					} else if (n.tag.isConstructed()) {

						// The search is depth-first: a match inside a constructed node ends the
						// search before later sibling nodes are read.
						results = findValue(n.value, tags);

						if (results != null) {
							break;
						}
					}

				}
			} catch (IOException e) {
				logger.a(e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		return results;
	}

	public static List findAll(byte[] data, TagDefinition... tags) {
		List tlvNodes = new ArrayList();
		b is = new b(new ByteArrayInputStream(data));

		try {
			while (is.available() > 0) {

				TlvNode n = parseNode(is);

				if (n == null) {
					break;
				} else if (ArrayUtils.contains(tags, n.tag)) {
					tlvNodes.add(n);
				} else if (n.tag.isConstructed()) {
					// Nested matches are appended in document order, after the matches from
					// earlier sibling nodes.
					tlvNodes.addAll(findAll(n.value, tags));
				}
			}
		} catch (IOException e) {
			logger.a(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		return tlvNodes;
	}


}
