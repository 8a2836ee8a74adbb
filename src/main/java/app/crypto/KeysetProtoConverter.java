/*
 * Turns a keyset description into a Keyset proto. The proto carries the primary key id and, for
 * each key, its type URL, output prefix type, status and id. No key material is copied. One outer
 * builder collects a fresh per-key builder's result on each loop pass, and the finished Keyset is
 * built after the loop.
 */
package app.crypto;

import app.proto.KeyMode;
import app.proto.KeyProto;
import app.proto.KeySpec;
import app.proto.KeyStatus;
import app.proto.Keyset;
import app.proto.KeysetSpec;

import com.google.crypto.tink.shaded.protobuf.u_2;

import java.nio.charset.Charset;
import java.util.Iterator;

public abstract class KeysetProtoConverter {

	public static final int VERSION = 0;

	static {
		Charset.forName("UTF-8");
	}

	public static Keyset toKeyset(KeysetSpec keysetSpec) {
		u_2 newBuilder = Keyset.newBuilder();
		int primaryKeyId = keysetSpec.getPrimaryKeyId();
		newBuilder.e();
		Keyset.setPrimaryKeyId((Keyset) newBuilder.r, primaryKeyId);
		Iterator it = keysetSpec.getKeyList().iterator();
		while (it.hasNext()) {
			KeySpec keySpec = (KeySpec) it.next();
			u_2 newBuilder2 = KeyProto.newBuilder();
			// Only the type URL is read from the key data, so the rest of that data stays out of
			// the result.
			String typeUrl = keySpec.getKeyData().getTypeUrl();
			newBuilder2.e();
			KeyProto.setTypeUrl((KeyProto) newBuilder2.r, typeUrl);
			KeyMode outputPrefixType = keySpec.getOutputPrefixType();
			newBuilder2.e();
			KeyProto.setOutputPrefixType((KeyProto) newBuilder2.r, outputPrefixType);
			KeyStatus status = keySpec.getStatus();
			newBuilder2.e();
			KeyProto.setStatus((KeyProto) newBuilder2.r, status);
			int keyId = keySpec.getKeyId();
			newBuilder2.e();
			KeyProto.setKeyId((KeyProto) newBuilder2.r, keyId);
			KeyProto keyProto = (KeyProto) newBuilder2.b();
			newBuilder.e();
			// Keys are appended in the spec list's iteration order, so the output order matches
			// the input order.
			Keyset.addKey((Keyset) newBuilder.r, keyProto);
		}
		return (Keyset) newBuilder.b();
	}
}
