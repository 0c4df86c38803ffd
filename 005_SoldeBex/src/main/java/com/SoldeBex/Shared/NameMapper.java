package com.SoldeBex.Shared;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves class, method and field names through a table keyed by a digest of each name, so plain
 * names never appear in the table. When no mapping is found, or anything throws, every public
 * method returns its input unchanged.
 */
public class NameMapper {

	private static int callDepth;
	private static String salt;
	private static String charsetName;
	/**
	 * One digest instance is shared by every lookup. Each use calls reset() first so that leftover
	 * input from an earlier call never mixes into a hash.
	 */
	private static MessageDigest digest;
	private static ConcurrentHashMap digestToName;
	private static ConcurrentHashMap classNameOverrides;

	private static final boolean verbose = false;

	private static String separator;
	/**
	 * Maps each lookup key to its resolved name, or to "" for a known miss, so a key is hashed at
	 * most once while it stays cached.
	 */
	private static ConcurrentHashMap resultCache;
	private static ConcurrentHashMap hierarchyCache;

	private static final String[] encodedStrings = java.util.Collections.nCopies(13, "").toArray(new String[0]);
	private static final String[] decodedStrings = new String[13];

	private static void initMappings(ConcurrentHashMap mappings) {

		// Chunks load in this order. If two chunks hold the same digest, the later chunk's name
		// wins because put() overwrites.
		parseEntries(mappings, decodeString(-7745, 25299));
		parseEntries(mappings, decodeString(-7760, -12027));
		parseEntries(mappings, decodeString(-7751, -6007));
		parseEntries(mappings, decodeString(-7748, -27531));
		parseEntries(mappings, decodeString(-7758, -25732));
		parseEntries(mappings, decodeString(-7749, 4138));
		parseEntries(mappings, decodeString(-7746, -6143));
		parseEntries(mappings, decodeString(-7752, -12456));
		parseEntries(mappings, decodeString(-7755, -23887));
		parseEntries(mappings, decodeString(-7757, -30400));
		parseEntries(mappings, decodeString(-7759, -30786));
		parseEntries(mappings, decodeString(-7747, 4520));
		parseEntries(mappings, decodeString(-7750, -11375));
	}

	private static void reserveSlotB(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotC(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotD(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotE(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotF(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotG(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotH(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotI(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotJ(ConcurrentHashMap mappings) {
	}

	private static void reserveSlotK(ConcurrentHashMap mappings) {
	}

	/**
	 * Parse a single encoded chunk of mapping entries and store them in the table.
	 * Each entry is serialized as: [len(original)][original][len(digestHex)][digestHex]
	 * where digestHex is the base-36 representation of the digest.
	 *
	 * @param mappings the destination table
	 * @param encoded  the decoded chunk string
	 */
	private static void parseEntries(ConcurrentHashMap mappings, String encoded) {
		int total = encoded.length();
		int cursor = 0;
		// The encoded string must be non-empty, because the first charAt runs before any length
		// check.
		do {
			// Each length is one char, so a single field can hold at most 65535 chars.
			char lenOriginal = encoded.charAt(cursor++);
			String originalKey = encoded.substring(cursor, cursor + lenOriginal);
			cursor += originalKey.length();

			char lenHex = encoded.charAt(cursor++);
			String hexDigest = encoded.substring(cursor, cursor + lenHex);
			cursor += hexDigest.length();

			// Stored keys are base-36 text of a signed BigInteger, so they must match the signed
			// value built from the hash bytes in lookupMappedName.
			BigInteger digestKey = new BigInteger(hexDigest, 36);
			mappings.put(digestKey, originalKey);
		} while (cursor < total);
	}

	/**
	 * Remap a type or type-array descriptor (e.g., Ljava/lang/String;, or a primitive) to the shadow name
	 * if a mapping exists. Names without a mapping are returned unchanged.
	 *
	 * @param descriptor descriptor string
	 * @return possibly remapped descriptor
	 */
	public static String remapDescriptor(String descriptor) {
		// With no digest the table cannot be queried, so mapping is effectively off.
		if (digest == null)
			return descriptor;
		try {
			// lastIndexOf + 1 counts the leading brackets. For example, "[[I" gives dimIndex 1,
			// dims 2 and typePart "I".
			int dimIndex = descriptor.lastIndexOf("[");
			int dims = dimIndex + 1;
			String typePart = descriptor.substring(dimIndex + 1);
			// Primitive array types are never remapped. A bare one-char descriptor with no
			// brackets still goes through the lookup.
			if (dims > 0 && typePart.length() == 1)
				return descriptor;
			boolean isClassType = false;
			// An empty typePart makes charAt throw, and the catch then returns the descriptor
			// unchanged.
			if (typePart.charAt(0) == 'L' && typePart.charAt(typePart.length() - 1) == ';') {
				isClassType = true;
				typePart = typePart.substring(1, typePart.length() - 1);
			}
			// The table holds slash-separated names. Dotted input is looked up in slash form and
			// converted back to dots, so the caller gets the same style it passed in.
			boolean usesDots = typePart.indexOf('.') > -1;
			if (usesDots)
				typePart = typePart.replace('.', '/');
			// A class key is the name followed by the separator.
			String remapped = lookupMappedName(typePart + separator);
			if (remapped == null)
				return descriptor;
			if (usesDots)
				remapped = remapped.replace('/', '.');
			StringBuilder out = new StringBuilder();
			for (int j = 0; j < dims; j++)
				out.append('[');
			if (isClassType)
				out.append('L');
			out.append(remapped);
			if (isClassType)
				out.append(';');
			return out.toString();
		} catch (Throwable t) {
			return descriptor;
		}
	}

	/**
	 * Map a method name to its shadow using the method signature, consulting the class hierarchy if needed.
	 *
	 * @param methodName method name
	 * @param owner      declaring class
	 * @param args       parameter types
	 * @return mapped name or original
	 */
	public static String mapMethodName(String methodName, Class owner, Class[] args) {
		if (digest == null)
			return methodName;
		if (owner == null)
			return methodName;
		try {
			String className = owner.getName().replace('.', '/');
			StringBuilder sig = new StringBuilder();
			// A method key is owner, separator, name, separator, then each parameter followed by a
			// separator. For owner a.B, method m and a String parameter, the key is "a/B" + sep +
			// "m" + sep + "java/lang/String" + sep.
			sig.append(separator);
			sig.append(methodName);
			sig.append(separator);
			// With no parameters, the key still ends with the separator after the name.
			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					sig.append(mappedClassPath(args[i]));
					sig.append(separator);
				}
			}
			String signature = sig.toString();
			String fullName = className + signature;
			String remapped = lookupMappedName(fullName);
			if (remapped != null)
				return remapped;
			// The exact owner is tried first. Declared supertypes are tried only on a miss.
			String fromHierarchy = findInHierarchy(owner, signature);
			if (fromHierarchy == null)
				return methodName;
			return fromHierarchy;
		} catch (Throwable t) {
			return methodName;
		}
	}

	/**
	 * Map a field name to its shadow using owner class information, consulting the hierarchy when needed.
	 *
	 * @param owner     declaring class
	 * @param fieldName field name
	 * @return mapped name or original
	 */
	public static String mapFieldName(Class owner, String fieldName) {
		if (digest == null)
			return fieldName;
		if (owner == null)
			return fieldName;
		try {
			String className = owner.getName().replace('.', '/');
			StringBuilder sig = new StringBuilder();
			sig.append(separator);
			sig.append(fieldName);
			// A field key has no trailing separator, which keeps it distinct from a no-argument
			// method with the same name.
			String signature = sig.toString();
			String fullName = className + signature;
			String remapped = lookupMappedName(fullName);
			if (remapped != null)
				return remapped;
			String fromHierarchy = findInHierarchy(owner, signature);
			if (fromHierarchy == null)
				return fieldName;
			return fromHierarchy;
		} catch (Throwable ignored) {
			return fieldName;
		}
	}

	/**
	 * Lookup a shadow name for the given original key using the digest-to-name table. The stored name
	 * is unmasked with a salted XOR, and the result (or a miss) is cached.
	 *
	 * @param original the original fully-qualified key to query
	 * @return shadow name, or null if no mapping was found
	 */
	private static String lookupMappedName(String original) {
		// A null result means the key has never been looked up.
		String mapped = (String) resultCache.get(original);
		// The second test is always true once mapped is null, so this branch runs exactly on a
		// cache miss.
		if (mapped == null && mapped != "") {
			digest.reset();
			try {
				digest.update(original.getBytes(charsetName));
			} catch (UnsupportedEncodingException ignored) {
			}
			byte[] hash = digest.digest();
			// The byte array is read as a signed two's-complement number. A hash whose first byte
			// has the high bit set gives a negative key.
			BigInteger hashKey = new BigInteger(hash);
			mapped = (String) digestToName.get(hashKey);
			if (mapped != null) {
				// The table value is masked. It is unmasked here with a second hash that includes
				// the salt.
				mapped = xorWithDigest(original, mapped);
				resultCache.put(original, mapped);
			} else {
				// "" marks a cached miss. It is compared by identity below, which works because
				// both places use the same interned literal.
				resultCache.put(original, "");
			}
		}
		if (mapped == "") {
			return null;
		}
		return mapped;
	}

	/**
	 * XOR the stored name with the digest of the salted original key.
	 *
	 * @param middleware the original key, hashed together with the salt
	 * @param originator the stored masked name
	 * @return the unmasked name
	 */
	private static String xorWithDigest(String middleware, String originator) {
		digest.reset();
		byte[] input = null;
		try {
			// The salt is appended, so the mask hash differs from the lookup hash for the same
			// key.
			input = (middleware + salt).getBytes(charsetName);
		} catch (UnsupportedEncodingException ignored) {
		}
		digest.update(input);
		byte[] hash = digest.digest();
		char[] outChars = originator.toCharArray();
		StringBuilder out = new StringBuilder(outChars.length);
		for (int i = 0; i < outChars.length; i++) {
			char original = outChars[i];
			// Casting a negative byte to char sign-extends it. For example, byte 0x9C becomes
			// 0xFF9C, so the mask flips the high byte of the char as well. Names longer than the
			// hash reuse mask bytes from index 0.
			char maskSource = i < hash.length - 1 ? (char) hash[i] : (char) hash[i % hash.length];
			out.append((char) (original ^ maskSource));
		}
		return out.toString();
	}

	/**
	 * Traverse up the inheritance tree and find a matching mapped signature.
	 * Uses a cache to avoid recomputing hierarchies.
	 *
	 * @param owner     declaring class
	 * @param signature member signature appended to each supertype's internal name
	 * @return mapped name or null
	 */
	private static String findInHierarchy(Class owner, String signature) {
		// Entries are tried in list order and the first match wins.
		ArrayList parents = getHierarchy(owner);
		int size = parents.size();
		for (int i = 0; i < size; i++) {
			String parent = (String)parents.get(i);
			String fullName = parent + signature;
			String mapped = lookupMappedName(fullName);
			if (mapped != null)
				return mapped;
		}
		return null;
	}

	/**
	 * Return a class name path used in signature building, applying overrides if present.
	 *
	 * @param clazz the class
	 * @return internal name (slashes)
	 */
	private static String mappedClassPath(Class clazz) {
		// An override value is returned exactly as stored, with no dot-to-slash conversion.
		if (classNameOverrides.containsKey(clazz)) {
			return (String) classNameOverrides.get(clazz);
		}
		return clazz.getName().replace('.', '/');
	}

	/**
	 * Get or compute the list of internal names from ascending hierarchy (superclass then interfaces), cached by class name.
	 *
	 * @param owner declaring class
	 * @return list of internal names
	 */
	private static ArrayList getHierarchy(Class owner) {
		String cacheKey = owner.getName();
		// The cache key is the class name only. The returned list is shared, so callers must not
		// modify it.
		ArrayList cached = (ArrayList) hierarchyCache.get(cacheKey);
		if (cached != null)
			return cached;
		ArrayList parents = new ArrayList();
		// The visited map is fresh for each owner, so separate hierarchies never share dedup
		// state.
		collectSupertypes(owner, parents, new ConcurrentHashMap());
		hierarchyCache.put(cacheKey, parents);
		return parents;
	}

	/**
	 * Recursively collect super class and interface names up the hierarchy, deduplicating by Class identity.
	 *
	 * @param clazz  current class
	 * @param out    output list to populate
	 * @param visited visited set
	 */
	private static void collectSupertypes(Class clazz, ArrayList out, ConcurrentHashMap visited) {
		Class superClass = clazz.getSuperclass();
		// A supertype is marked visited before its own recursion. A type reached twice, for
		// example through diamond interface inheritance, is listed only once, at its first
		// position.
		if (superClass != null && !visited.containsKey(superClass)) {
			out.add(internalName(superClass));
			visited.put(superClass, superClass);
			collectSupertypes(superClass, out, visited);
		}
		Class[] interfaces = clazz.getInterfaces();
		// Interfaces come after the whole superclass chain. Each interface is followed immediately
		// by its own superinterfaces.
		for (int i = 0; i < interfaces.length; i++) {
			Class iface = interfaces[i];
			if (!visited.containsKey(iface)) {
				out.add(internalName(iface));
				visited.put(iface, iface);
				collectSupertypes(iface, out, visited);
			}
		}
	}

	/**
	 * Convert a class name to internal form using '/', replacing the dots as mappings store internal names.
	 *
	 * @param clazz the class
	 * @return internal name
	 */
	private static String internalName(Class clazz) {
		String raw = clazz.getName();
		return raw.replace('.', '/');
	}

	/**
	 * Decode/deobfuscate a string using a per-segment key derived from mask table.
	 * Results are cached.
	 *
	 * @param lockKey selects the encoded string slot
	 * @param unlockKey seeds the two alternating XOR keys
	 * @return decoded string
	 */
	private static String decodeString(int lockKey, int unlockKey) {
		// Only the low 16 bits are kept to index the arrays. Results are cached per index, so each
		// slot is decoded once.
		int segmentKey = (lockKey ^ 0xffffe1b9) & 0xffff;
		if (decodedStrings[segmentKey] != null)
			return decodedStrings[segmentKey];
		char[] buf = encodedStrings[segmentKey].toCharArray();
		int mask = 31;
		// The low byte of the first char selects the starting offset. Only 255 falls through to
		// default. The first char is then decoded like every other char.
		switch (buf[0] & 0xff) {
			case 0 -> mask = 176;
			case 1 -> mask = 111;
			case 2 -> mask = 7;
			case 3 -> mask = 105;
			case 4 -> mask = 87;
			case 5 -> mask = 27;
			case 6 -> mask = 56;
			case 7 -> mask = 34;
			case 8 -> mask = 142;
			case 9 -> mask = 74;
			case 10 -> mask = 128;
			case 11 -> mask = 122;
			case 12 -> mask = 151;
			case 13 -> mask = 199;
			case 14 -> mask = 3;
			case 15 -> mask = 174;
			case 16 -> mask = 136;
			case 17 -> mask = 110;
			case 18 -> mask = 30;
			case 19 -> mask = 206;
			case 20 -> mask = 144;
			case 21 -> mask = 220;
			case 22 -> mask = 160;
			case 23 -> mask = 168;
			case 24 -> mask = 93;
			case 25 -> mask = 107;
			case 26 -> mask = 209;
			case 27 -> mask = 211;
			case 28 -> mask = 14;
			case 29 -> mask = 239;
			case 30 -> mask = 189;
			case 31 -> mask = 101;
			case 32 -> mask = 44;
			case 33 -> mask = 46;
			case 34 -> mask = 134;
			case 35 -> mask = 247;
			case 36 -> mask = 196;
			case 37 -> mask = 5;
			case 38 -> mask = 28;
			case 39 -> mask = 163;
			case 40 -> mask = 120;
			case 41 -> mask = 227;
			case 42 -> mask = 202;
			case 43 -> mask = 98;
			case 44 -> mask = 67;
			case 45 -> mask = 113;
			case 46 -> mask = 193;
			case 47 -> mask = 216;
			case 48 -> mask = 135;
			case 49 -> mask = 156;
			case 50 -> mask = 15;
			case 51 -> mask = 254;
			case 52 -> mask = 255;
			case 53 -> mask = 52;
			case 54 -> mask = 224;
			case 55 -> mask = 47;
			case 56 -> mask = 244;
			case 57 -> mask = 137;
			case 58 -> mask = 130;
			case 59 -> mask = 148;
			case 60 -> mask = 40;
			case 61 -> mask = 70;
			case 62 -> mask = 197;
			case 63 -> mask = 207;
			case 64 -> mask = 49;
			case 65 -> mask = 50;
			case 66 -> mask = 170;
			case 67 -> mask = 117;
			case 68 -> mask = 253;
			case 69 -> mask = 229;
			case 70 -> mask = 65;
			case 71 -> mask = 149;
			case 72 -> mask = 195;
			case 73 -> mask = 53;
			case 74 -> mask = 73;
			case 75 -> mask = 121;
			case 76 -> mask = 155;
			case 77 -> mask = 159;
			case 78 -> mask = 41;
			case 79 -> mask = 64;
			case 80 -> mask = 125;
			case 81 -> mask = 184;
			case 82 -> mask = 42;
			case 83 -> mask = 133;
			case 84 -> mask = 109;
			case 85 -> mask = 88;
			case 86 -> mask = 45;
			case 87 -> mask = 11;
			case 88 -> mask = 164;
			case 89 -> mask = 114;
			case 90 -> mask = 77;
			case 91 -> mask = 97;
			case 92 -> mask = 94;
			case 93 -> mask = 230;
			case 94 -> mask = 78;
			case 95 -> mask = 183;
			case 96 -> mask = 10;
			case 97 -> mask = 12;
			case 98 -> mask = 215;
			case 99 -> mask = 141;
			case 100 -> mask = 252;
			case 101 -> mask = 37;
			case 102 -> mask = 81;
			case 103 -> mask = 225;
			case 104 -> mask = 72;
			case 105 -> mask = 201;
			case 106 -> mask = 249;
			case 107 -> mask = 2;
			case 108 -> mask = 86;
			case 109 -> mask = 169;
			case 110 -> mask = 162;
			case 111 -> mask = 92;
			case 112 -> mask = 208;
			case 113 -> mask = 235;
			case 114 -> mask = 248;
			case 115 -> mask = 213;
			case 116 -> mask = 59;
			case 117 -> mask = 187;
			case 118 -> mask = 66;
			case 119 -> mask = 83;
			case 120 -> mask = 51;
			case 121 -> mask = 173;
			case 122 -> mask = 212;
			case 123 -> mask = 32;
			case 124 -> mask = 79;
			case 125 -> mask = 217;
			case 126 -> mask = 232;
			case 127 -> mask = 246;
			case 128 -> mask = 80;
			case 129 -> mask = 152;
			case 130 -> mask = 131;
			case 131 -> mask = 108;
			case 132 -> mask = 35;
			case 133 -> mask = 228;
			case 134 -> mask = 146;
			case 135 -> mask = 17;
			case 136 -> mask = 234;
			case 137 -> mask = 61;
			case 138 -> mask = 167;
			case 139 -> mask = 153;
			case 140 -> mask = 166;
			case 141 -> mask = 43;
			case 142 -> mask = 124;
			case 143 -> mask = 179;
			case 144 -> mask = 198;
			case 145 -> mask = 188;
			case 146 -> mask = 24;
			case 147 -> mask = 157;
			case 148 -> mask = 55;
			case 149 -> mask = 192;
			case 150 -> mask = 4;
			case 151 -> mask = 9;
			case 152 -> mask = 19;
			case 153 -> mask = 205;
			case 154 -> mask = 226;
			case 155 -> mask = 177;
			case 156 -> mask = 115;
			case 157 -> mask = 214;
			case 158 -> mask = 175;
			case 159 -> mask = 221;
			case 160 -> mask = 13;
			case 161 -> mask = 76;
			case 162 -> mask = 96;
			case 163 -> mask = 63;
			case 164 -> mask = 8;
			case 165 -> mask = 33;
			case 166 -> mask = 102;
			case 167 -> mask = 241;
			case 168 -> mask = 147;
			case 169 -> mask = 116;
			case 170 -> mask = 140;
			case 171 -> mask = 150;
			case 172 -> mask = 210;
			case 173 -> mask = 129;
			case 174 -> mask = 58;
			case 175 -> mask = 231;
			case 176 -> mask = 36;
			case 177 -> mask = 143;
			case 178 -> mask = 104;
			case 179 -> mask = 29;
			case 180 -> mask = 186;
			case 181 -> mask = 68;
			case 182 -> mask = 251;
			case 183 -> mask = 119;
			case 184 -> mask = 106;
			case 185 -> mask = 191;
			case 186 -> mask = 194;
			case 187 -> mask = 100;
			case 188 -> mask = 223;
			case 189 -> mask = 203;
			case 190 -> mask = 127;
			case 191 -> mask = 22;
			case 192 -> mask = 139;
			case 193 -> mask = 99;
			case 194 -> mask = 236;
			case 195 -> mask = 84;
			case 196 -> mask = 200;
			case 197 -> mask = 222;
			case 198 -> mask = 112;
			case 199 -> mask = 158;
			case 200 -> mask = 38;
			case 201 -> mask = 190;
			case 202 -> mask = 180;
			case 203 -> mask = 60;
			case 204 -> mask = 161;
			case 205 -> mask = 219;
			case 206 -> mask = 242;
			case 207 -> mask = 172;
			case 208 -> mask = 154;
			case 209 -> mask = 54;
			case 210 -> mask = 48;
			case 211 -> mask = 118;
			case 212 -> mask = 171;
			case 213 -> mask = 21;
			case 214 -> mask = 233;
			case 215 -> mask = 1;
			case 216 -> mask = 90;
			case 217 -> mask = 71;
			case 218 -> mask = 103;
			case 219 -> mask = 6;
			case 220 -> mask = 145;
			case 221 -> mask = 62;
			case 222 -> mask = 39;
			case 223 -> mask = 250;
			case 224 -> mask = 138;
			case 225 -> mask = 123;
			case 226 -> mask = 182;
			case 227 -> mask = 126;
			case 228 -> mask = 0;
			case 229 -> mask = 185;
			case 230 -> mask = 25;
			case 231 -> mask = 238;
			case 232 -> mask = 132;
			case 233 -> mask = 204;
			case 234 -> mask = 85;
			case 235 -> mask = 218;
			case 236 -> mask = 245;
			case 237 -> mask = 16;
			case 238 -> mask = 18;
			case 239 -> mask = 69;
			case 240 -> mask = 57;
			case 241 -> mask = 82;
			case 242 -> mask = 240;
			case 243 -> mask = 165;
			case 244 -> mask = 75;
			case 245 -> mask = 20;
			case 246 -> mask = 91;
			case 247 -> mask = 181;
			case 248 -> mask = 23;
			case 249 -> mask = 243;
			case 250 -> mask = 89;
			case 251 -> mask = 95;
			case 252 -> mask = 237;
			case 253 -> mask = 26;
			case 254 -> mask = 178;
			default -> mask = 31;
		}
		int row = mask;
		// The offset is subtracted modulo 256. For example, a low byte of 16 with offset 31 gives
		// -15, which becomes 241.
		int r1 = (unlockKey & 0xff) - row;
		if (r1 < 0)
			r1 += 256;
		int r2 = ((unlockKey & 0xffff) >>> 8) - row;
		if (r2 < 0)
			r2 += 256;
		for (int i = 0; i < buf.length; i++) {
			if (i % 2 == 0) {
				buf[i] = (char) (buf[i] ^ r1);
				// Each key rotates right by 3 within 8 bits and then mixes in the char it just
				// decoded. Decoding therefore has to run front to back.
				r1 = ((r1 >>> 3 | r1 << 5) ^ buf[i]) & 0xff;
			} else {
				buf[i] = (char) (buf[i] ^ r2);
				r2 = ((r2 >>> 3 | r2 << 5) ^ buf[i]) & 0xff;
			}
		}
		// The string is interned so that repeated calls return the same instance.
		decodedStrings[segmentKey] = (new String(buf)).intern();
		return decodedStrings[segmentKey];
	}

}
