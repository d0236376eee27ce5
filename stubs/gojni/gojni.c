/*
 * Stand-in for libgojni, the gomobile-built native library of the maker's Go package `fuzzy`
 * (bound by src/main/java/fuzzy/Fuzzy.java and MatchResult.java). Written from its callers
 * (PieViewModel.kt): two named string sets, "Messages" and "Stamps", and a matcher that keeps
 * the matching entries of one set as MatchResult records (index, start, end, score), best first.
 * Positions are in characters (code points); end is exclusive. The records live here, a
 * MatchResult's refnum is its slot + 1; they stay valid until the next fuzzyMatch/clearResults.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jchar *s; int n; } Str;            /* stored as UTF-16, as Java gave it */
typedef struct { Str *v; int n, cap; } Set;
typedef struct { jlong index, start, end, score; } Rec;

static Set sets[2];                                 /* 0: Messages, 1: Stamps */
static Rec *objs;                                   /* results first, then __New records */
static int nobj, capobj, nres;
static jclass resCls;
static jmethodID resNew;
static jfieldID resRef;

static void setinit(Set *t, jlong cap) {
	for (int i = 0; i < t->n; i++) free(t->v[i].s);
	free(t->v);
	t->n = 0;
	t->cap = (int)cap;
	t->v = malloc((cap > 0 ? cap : 1) * sizeof(Str));
}

static void setadd(JNIEnv *e, Set *t, jstring s) {
	if (t->n == t->cap) t->v = realloc(t->v, (t->cap = t->cap * 2 + 8) * sizeof(Str));
	Str *x = &t->v[t->n++];
	x->n = (*e)->GetStringLength(e, s);
	x->s = malloc((x->n + 1) * sizeof(jchar));
	(*e)->GetStringRegion(e, s, 0, x->n, x->s);
}

static jstring setget(JNIEnv *e, Set *t, jlong i) {
	return i >= 0 && i < t->n ? (*e)->NewString(e, t->v[i].s, t->v[i].n) : NULL;
}

static Rec *push(void) {
	if (nobj == capobj) objs = realloc(objs, (capobj = capobj * 2 + 16) * sizeof(Rec));
	memset(&objs[nobj], 0, sizeof(Rec));
	return &objs[nobj++];
}

/* UTF-16 to code points; returns the count. */
static int decode(const jchar *s, int n, jint *o) {
	int k = 0;
	for (int i = 0; i < n; i++) {
		jint c = s[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
		o[k++] = c;
	}
	return k;
}

/* Latin-1 letters with accents, U+00C0..U+00FF, to their plain letter ('*': kept as is). */
static const char latin[] = "AAAAAA*CEEEEIIIIDNOOOOO*OUUUUY**aaaaaa*ceeeeiiiidnooooo*ouuuuy*y";

static jint fold(jint c, int cs, int norm) {
	if (norm && c >= 0xC0 && c <= 0xFF && latin[c - 0xC0] != '*') c = latin[c - 0xC0];
	if (!cs && c >= 'A' && c <= 'Z') c += 'a' - 'A';
	return c;
}

/* 0: separator (ASCII non-alphanumeric, general/CJK/full-width punctuation), 1: other, 2: upper */
static int cls(jint c) {
	if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) return 1;
	if (c >= 'A' && c <= 'Z') return 2;
	if (c < 0x80 || (c >= 0x2000 && c < 0x2070) || (c >= 0x3000 && c < 0x3040) ||
	    (c >= 0xFF00 && c < 0xFF10) || (c >= 0xFF1A && c < 0xFF21)) return 0;
	return 1;
}

/* A word starts at i: text start, after a separator, or a camelCase hump. */
static int bound(const jint *t, int i) {
	if (i == 0) return 1;
	int a = cls(t[i - 1]), b = cls(t[i]);
	return (a == 0 && b != 0) || (a == 1 && b == 2);
}

/* 16 a character, +8 at a word start, +4 right after the previous one, -1 a skipped character. */
static jlong score(const jint *t, const int *pos, int m) {
	jlong s = 0;
	for (int k = 0; k < m; k++) {
		s += 16;
		if (bound(t, pos[k])) s += 8;
		if (k && pos[k] == pos[k - 1] + 1) s += 4;
	}
	return m ? s - (pos[m - 1] + 1 - pos[0] - m) : 0;
}

/*
 * Looks for fp[0..m) in ft[0..n) (t: the text before folding, for word starts).
 * algo 0: fuzzy, first hit tightened backwards; 1: fuzzy, best of every start of the first
 * character; 2: exact substring; 3: exact substring starting a word. fwd: leftmost exact hit,
 * else rightmost. Fills pos and *sc and returns 1 on a match.
 */
static int match(const jint *t, const jint *ft, int n, const jint *fp, int m, int algo, int fwd,
		 int *pos, int *tmp, jlong *sc) {
	int found = 0;
	if (m == 0) { *sc = 0; return 1; }
	if (algo >= 2) {
		for (int i = 0; i + m <= n; i++) {
			if (algo == 3 && !bound(t, i)) continue;
			int k = 0;
			while (k < m && ft[i + k] == fp[k]) k++;
			if (k < m) continue;
			for (k = 0; k < m; k++) pos[k] = i + k;
			found = 1;
			if (fwd) break;
		}
		if (found) *sc = score(t, pos, m);
		return found;
	}
	for (int i = 0; i < n; i++) {
		if (ft[i] != fp[0]) continue;
		int k = 0;
		for (int j = i; j < n && k < m; j++) if (ft[j] == fp[k]) tmp[k++] = j;
		if (k < m) break;                   /* no later start can finish either */
		if (algo == 0)
			for (int j = tmp[m - 1], q = m - 1; q >= 0; j--) if (ft[j] == fp[q]) tmp[q--] = j;
		jlong s = score(t, tmp, m);
		if (!found || s > *sc) { *sc = s; memcpy(pos, tmp, m * sizeof(int)); found = 1; }
		if (algo == 0) break;
	}
	return found;
}

static int byScore(const void *a, const void *b) {
	const Rec *x = a, *y = b;
	if (x->score != y->score) return x->score > y->score ? -1 : 1;
	return x->index < y->index ? -1 : x->index > y->index;
}

JNIEXPORT void JNICALL Java_fuzzy_Fuzzy__1init(JNIEnv *e, jclass c) {
	resCls = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "fuzzy/MatchResult"));
	resNew = (*e)->GetMethodID(e, resCls, "<init>", "(I)V");
	resRef = (*e)->GetFieldID(e, resCls, "refnum", "I");
}

JNIEXPORT void JNICALL Java_fuzzy_Fuzzy_clearResults(JNIEnv *e, jclass c) {
	nobj = nres = 0;
}

JNIEXPORT jboolean JNICALL Java_fuzzy_Fuzzy_initFuzzy(JNIEnv *e, jclass c, jstring name) {
	setinit(&sets[0], 0);
	setinit(&sets[1], 0);
	nobj = nres = 0;
	return JNI_TRUE;
}

#define SET(N, i) \
JNIEXPORT void JNICALL Java_fuzzy_Fuzzy_init##N##s(JNIEnv *e, jclass c, jlong n) { setinit(&sets[i], n); } \
JNIEXPORT void JNICALL Java_fuzzy_Fuzzy_clear##N##s(JNIEnv *e, jclass c) { setinit(&sets[i], 0); } \
JNIEXPORT void JNICALL Java_fuzzy_Fuzzy_add##N(JNIEnv *e, jclass c, jstring s) { setadd(e, &sets[i], s); } \
JNIEXPORT jstring JNICALL Java_fuzzy_Fuzzy_get##N(JNIEnv *e, jclass c, jlong k) { return setget(e, &sets[i], k); } \
JNIEXPORT jlong JNICALL Java_fuzzy_Fuzzy_get##N##Num(JNIEnv *e, jclass c) { return sets[i].n; }
SET(Message, 0)
SET(Stamp, 1)

JNIEXPORT void JNICALL Java_fuzzy_Fuzzy_fuzzyMatch(JNIEnv *e, jclass c, jstring setName, jstring algoName,
		jboolean cs, jboolean norm, jboolean fwd, jstring pattern) {
	static const char *algos[] = { "FuzzyMatchV1", "FuzzyMatchV2", "ExactMatchNaive", "ExactMatchBoundary" };
	const char *sn = (*e)->GetStringUTFChars(e, setName, NULL), *an = (*e)->GetStringUTFChars(e, algoName, NULL);
	Set *set = !strcmp(sn, "Messages") ? &sets[0] : !strcmp(sn, "Stamps") ? &sets[1] : NULL;
	int algo = 1;
	for (int a = 0; a < 4; a++) if (!strcmp(an, algos[a])) algo = a;
	(*e)->ReleaseStringUTFChars(e, setName, sn);
	(*e)->ReleaseStringUTFChars(e, algoName, an);
	nobj = nres = 0;
	if (!set) return;

	int pn = (*e)->GetStringLength(e, pattern), max = pn;
	for (int i = 0; i < set->n; i++) if (set->v[i].n > max) max = set->v[i].n;
	jchar *ps = malloc((pn + 1) * sizeof(jchar));
	jint *fp = malloc((max + 1) * sizeof(jint) * 3), *t = fp + max + 1, *ft = t + max + 1;
	int *pos = malloc((pn + 1) * sizeof(int) * 2), *tmp = pos + pn + 1;
	(*e)->GetStringRegion(e, pattern, 0, pn, ps);
	int m = decode(ps, pn, fp);
	for (int k = 0; k < m; k++) fp[k] = fold(fp[k], cs, norm);

	for (int i = 0; i < set->n; i++) {
		int n = decode(set->v[i].s, set->v[i].n, t);
		for (int k = 0; k < n; k++) ft[k] = fold(t[k], cs, norm);
		jlong sc;
		if (!match(t, ft, n, fp, m, algo, fwd, pos, tmp, &sc)) continue;
		Rec *r = push();
		r->index = i;
		r->start = m ? pos[0] : 0;
		r->end = m ? pos[m - 1] + 1 : 0;
		r->score = sc;
	}
	nres = nobj;
	qsort(objs, nres, sizeof(Rec), byScore);
	free(ps);
	free(fp);
	free(pos);
}

JNIEXPORT jlong JNICALL Java_fuzzy_Fuzzy_getResultNum(JNIEnv *e, jclass c) {
	return nres;
}

JNIEXPORT jobject JNICALL Java_fuzzy_Fuzzy_getResult(JNIEnv *e, jclass c, jlong i) {
	return i >= 0 && i < nres ? (*e)->NewObject(e, resCls, resNew, (jint)i + 1) : NULL;
}

JNIEXPORT jint JNICALL Java_fuzzy_MatchResult__1_1New(JNIEnv *e, jclass c) {
	push();
	return nobj;
}

#define FIELD(G, S, f) \
JNIEXPORT jlong JNICALL Java_fuzzy_MatchResult_##G(JNIEnv *e, jobject o) { \
	return objs[(*e)->GetIntField(e, o, resRef) - 1].f; } \
JNIEXPORT void JNICALL Java_fuzzy_MatchResult_##S(JNIEnv *e, jobject o, jlong v) { \
	objs[(*e)->GetIntField(e, o, resRef) - 1].f = v; }
FIELD(getIndex, setIndex, index)
FIELD(getStart, setStart, start)
FIELD(getEnd, setEnd, end)
FIELD(getScore, setScore, score)
