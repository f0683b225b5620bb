/*
 * STAND-IN for ClearQuest's native proxy library "cqjniproxy", which belongs to the ClearQuest
 * host that these machines lack. It implements every native method of
 * com.bravoria.clearquest.cqjni over SQLite:
 * - the database named at logon is an SQLite file; an entity is a table, a field a column;
 * - a query definition becomes SQL on the table of its entity, filter values bound as
 *   parameters; operators use ClearQuest's codes (bool: 1 AND, 2 OR; compare: 1 =, 2 <>, 3 <,
 *   4 <=, 5 >, 6 >=, 7 LIKE, 8 NOT LIKE, 9 BETWEEN, 10 NOT BETWEEN, 11 IS NULL, 12 IS NOT NULL,
 *   13 IN, 14 NOT IN; sort: 1 ascending, 2 descending);
 * - saved workspace queries and charts are rows of the table cq_workspace(path, kind, sql),
 *   kind 'query' or 'chart';
 * - result set columns count from 1; GetColumnType gives SQLite's type code of the value
 *   (1 integer, 2 float, 3 text, 4 blob, 5 null); MoveNext gives 1 for a row, 2 for no more.
 * Each object a native method returns gets its owner and its parent's children set, so that
 * release() of the parent detaches it; a detached object's methods throw CQException.
 * Built with gcc against the JDK's JNI headers and libsqlite3 (see pom.xml).
 */
#include <jni.h>
#include <sqlite3.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PKG "com/bravoria/clearquest/cqjni/"
#define MAX_FIELDS 32
#define MAX_ITEMS 32
#define MAX_VALUES 8
#define MAX_TEXT 256
#define MAX_BINDS 64

enum { K_CQ, K_SESSION, K_QUERYDEF, K_FIELDDEFS, K_FIELDDEF, K_NODE, K_RESULTSET, K_WORKSPACE };

typedef struct {
    char name[MAX_TEXT];
    int shown;
    long sortType, sortOrder;
} field;

/* a filter node (isNode) or a condition, under the node at parent (-1 for the top node) */
typedef struct {
    int parent, isNode;
    long op;
    char field[MAX_TEXT];
    int nvalues;
    char values[MAX_VALUES][MAX_TEXT];
} item;

typedef struct {
    char entity[MAX_TEXT];
    char *sql; /* a saved query's SQL, or NULL when built from the definition */
    int nfields;
    field fields[MAX_FIELDS];
    int nitems, top;
    item items[MAX_ITEMS];
} querydef;

typedef struct handle {
    jweak ref;
    int kind;
    sqlite3 *db;            /* session: its open database */
    struct handle *session; /* result set, workspace: the session they read */
    querydef *qd;           /* querydef: its own; field defs, field def, node: their query's */
    int index;              /* field def: field index; node: item index */
    char *sql;              /* result set */
    int nbinds;
    char binds[MAX_BINDS][MAX_TEXT];
    sqlite3_stmt *stmt;
    long maxRows, rows;
    int onRow;
    struct handle *next;
} handle;

static handle *handles = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_cq(JNIEnv *env, const char *why) {
    jclass cls = (*env)->FindClass(env, PKG "CQException");
    jobject ex = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    fprintf(stderr, "cqjniproxy: %s\n", why);
    (*env)->Throw(env, (jthrowable) ex);
}

static handle *find_handle(JNIEnv *env, jobject obj) {
    handle *h;
    pthread_mutex_lock(&lock);
    for (h = handles; h != NULL; h = h->next) {
        if ((*env)->IsSameObject(env, h->ref, obj)) break;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

/* the handle of obj, or NULL with CQException thrown when obj is detached */
static handle *live(JNIEnv *env, jobject obj) {
    handle *h = obj == NULL ? NULL : find_handle(env, obj);
    if (h == NULL) throw_cq(env, "object is detached");
    return h;
}

static handle *add_handle(JNIEnv *env, jobject obj, int kind) {
    handle *h = calloc(1, sizeof(handle));
    h->ref = (*env)->NewWeakGlobalRef(env, obj);
    h->kind = kind;
    if (kind == K_QUERYDEF) {
        h->qd = calloc(1, sizeof(querydef));
        h->qd->top = -1;
    }
    pthread_mutex_lock(&lock);
    h->next = handles;
    handles = h;
    pthread_mutex_unlock(&lock);
    return h;
}

static void remove_handle(JNIEnv *env, jobject obj) {
    handle **p, *h = NULL;
    pthread_mutex_lock(&lock);
    for (p = &handles; *p != NULL; p = &(*p)->next) {
        if ((*env)->IsSameObject(env, (*p)->ref, obj)) {
            h = *p;
            *p = h->next;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (h == NULL) return;
    if (h->stmt) sqlite3_finalize(h->stmt);
    if (h->kind == K_SESSION && h->db) sqlite3_close_v2(h->db);
    if (h->kind == K_QUERYDEF) {
        free(h->qd->sql);
        free(h->qd);
    }
    free(h->sql);
    (*env)->DeleteWeakGlobalRef(env, h->ref);
    free(h);
}

/* a clone is a copy of the definition it holds; a session clone is not logged on, a result set
   clone is not executed */
static void clone_handle(JNIEnv *env, jobject self, jobject copy) {
    handle *src = live(env, self), *dst;
    if (src == NULL) return;
    dst = add_handle(env, copy, src->kind);
    dst->session = src->session;
    dst->index = src->index;
    dst->maxRows = src->maxRows;
    dst->nbinds = src->nbinds;
    memcpy(dst->binds, src->binds, sizeof(src->binds));
    if (src->sql) dst->sql = strdup(src->sql);
    if (src->kind == K_QUERYDEF) {
        memcpy(dst->qd, src->qd, sizeof(querydef));
        if (src->qd->sql) dst->qd->sql = strdup(src->qd->sql);
    } else {
        dst->qd = src->qd;
    }
}

/* a new object of class name, owned by parent and listed in its children */
static jobject make_child(JNIEnv *env, jobject parent, const char *name, handle **out) {
    jclass cls = (*env)->FindClass(env, name);
    jclass base = (*env)->FindClass(env, PKG "CQBaseObject");
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jclass intClass = (*env)->FindClass(env, "java/lang/Integer");
    jfieldID childrenField = (*env)->GetFieldID(env, base, "children", "Ljava/util/HashMap;");
    jobject child, map, key;
    child = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (child == NULL) return NULL;
    (*env)->SetObjectField(env, child,
        (*env)->GetFieldID(env, base, "owner", "L" PKG "CQBaseObject;"), parent);
    map = (*env)->GetObjectField(env, parent, childrenField);
    if (map == NULL) {
        map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
        (*env)->SetObjectField(env, parent, childrenField, map);
    }
    key = (*env)->CallStaticObjectMethod(env, intClass,
        (*env)->GetStaticMethodID(env, intClass, "valueOf", "(I)Ljava/lang/Integer;"),
        (*env)->CallIntMethod(env, child, (*env)->GetMethodID(env, base, "hashCode", "()I")));
    (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapClass, "put",
        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), key, child);
    *out = find_handle(env, child);
    return child;
}

/* a child of class name that works on the query definition qd (field or item index) */
static jobject make_part(JNIEnv *env, jobject parent, const char *name, querydef *qd, int index) {
    handle *h;
    jobject obj = make_child(env, parent, name, &h);
    if (obj != NULL) {
        h->qd = qd;
        h->index = index;
    }
    return obj;
}

static void copy_text(JNIEnv *env, jstring s, char *buf) {
    const char *c = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, MAX_TEXT, "%s", c);
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---- SQL text ---- */

typedef struct { char *s; size_t len, cap; } sbuf;

static void put(sbuf *b, const char *t) {
    size_t n = strlen(t);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, t, n + 1);
    b->len += n;
}

static void put_ident(sbuf *b, const char *name) {
    char one[2] = {0, 0};
    put(b, "\"");
    for (; *name; name++) {
        one[0] = *name;
        put(b, *name == '"' ? "\"\"" : one);
    }
    put(b, "\"");
}

static int add_bind(handle *rs, const char *value, const char *prefix, const char *suffix) {
    if (rs->nbinds >= MAX_BINDS) return 0;
    snprintf(rs->binds[rs->nbinds++], MAX_TEXT, "%s%s%s", prefix, value, suffix);
    return 1;
}

static int put_condition(sbuf *b, item *c, handle *rs) {
    static const char *simple[] = {"", " = ?", " <> ?", " < ?", " <= ?", " > ?", " >= ?",
                                   " LIKE ?", " NOT LIKE ?"};
    int i, need = (c->op >= 1 && c->op <= 8) ? 1 : (c->op == 9 || c->op == 10) ? 2 : 0;
    if (c->op < 1 || c->op > 14 || c->nvalues < need || ((c->op == 13 || c->op == 14) && c->nvalues == 0))
        return 0;
    put_ident(b, c->field);
    if (c->op <= 8) {
        put(b, simple[c->op]);
        return c->op >= 7 ? add_bind(rs, c->values[0], "%", "%") : add_bind(rs, c->values[0], "", "");
    }
    if (c->op == 9 || c->op == 10) {
        put(b, c->op == 9 ? " BETWEEN ? AND ?" : " NOT BETWEEN ? AND ?");
        return add_bind(rs, c->values[0], "", "") && add_bind(rs, c->values[1], "", "");
    }
    if (c->op == 11 || c->op == 12) {
        put(b, c->op == 11 ? " IS NULL" : " IS NOT NULL");
        return 1;
    }
    put(b, c->op == 13 ? " IN (" : " NOT IN (");
    for (i = 0; i < c->nvalues; i++) {
        put(b, i > 0 ? ", ?" : "?");
        if (!add_bind(rs, c->values[i], "", "")) return 0;
    }
    put(b, ")");
    return 1;
}

/* the filter under node n; returns 0 on a bad operator, *any tells whether it wrote a term */
static int put_node(sbuf *b, querydef *qd, int n, handle *rs, int *any) {
    int i, count = 0, sub;
    if (qd->items[n].op != 1 && qd->items[n].op != 2) return 0;
    for (i = 0; i < qd->nitems; i++) {
        if (qd->items[i].parent != n) continue;
        sbuf term = {NULL, 0, 0};
        sub = 1;
        if (qd->items[i].isNode) {
            if (!put_node(&term, qd, i, rs, &sub)) { free(term.s); return 0; }
        } else if (!put_condition(&term, &qd->items[i], rs)) {
            free(term.s);
            return 0;
        }
        if (sub) {
            put(b, count++ == 0 ? "(" : (qd->items[n].op == 1 ? " AND " : " OR "));
            put(b, term.s);
        }
        free(term.s);
    }
    if (count > 0) put(b, ")");
    *any = count > 0;
    return 1;
}

/* the SQL of a query definition; its filter values go to rs->binds. NULL on a bad filter. */
static char *build_sql(querydef *qd, handle *rs) {
    sbuf b = {NULL, 0, 0};
    int i, shown = 0, any = 0, sorted = 0;
    long order, next;
    rs->nbinds = 0;
    if (qd->sql) return strdup(qd->sql);
    put(&b, "SELECT ");
    for (i = 0; i < qd->nfields; i++) {
        if (!qd->fields[i].shown) continue;
        if (shown++) put(&b, ", ");
        put_ident(&b, qd->fields[i].name);
    }
    if (!shown) put(&b, "*");
    put(&b, " FROM ");
    put_ident(&b, qd->entity);
    if (qd->top >= 0) {
        sbuf where = {NULL, 0, 0};
        if (!put_node(&where, qd, qd->top, rs, &any)) {
            free(where.s);
            free(b.s);
            return NULL;
        }
        if (any) {
            put(&b, " WHERE ");
            put(&b, where.s);
        }
        free(where.s);
    }
    /* sorted fields by their sort order */
    for (order = -1;; order = next) {
        next = -1;
        for (i = 0; i < qd->nfields; i++) {
            field *f = &qd->fields[i];
            if ((f->sortType == 1 || f->sortType == 2) && f->sortOrder > order && (next < 0 || f->sortOrder < next))
                next = f->sortOrder;
        }
        if (next < 0) break;
        for (i = 0; i < qd->nfields; i++) {
            field *f = &qd->fields[i];
            if ((f->sortType == 1 || f->sortType == 2) && f->sortOrder == next) {
                put(&b, sorted++ ? ", " : " ORDER BY ");
                put_ident(&b, f->name);
                put(&b, f->sortType == 1 ? " ASC" : " DESC");
            }
        }
    }
    return b.s;
}

/* ---- lifecycle of every class ---- */

#define LIFECYCLE(Cls, KIND) \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##Cls##__1jni_1initialize(JNIEnv *env, jobject self) \
    { add_handle(env, self, KIND); } \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##Cls##__1jni_1clone(JNIEnv *env, jobject self, jobject copy) \
    { clone_handle(env, self, copy); } \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##Cls##_realDetach(JNIEnv *env, jobject self) \
    { remove_handle(env, self); }

LIFECYCLE(CQClearQuest, K_CQ)
LIFECYCLE(CQSession, K_SESSION)
LIFECYCLE(CQQueryDef, K_QUERYDEF)
LIFECYCLE(CQQueryFieldDefs, K_FIELDDEFS)
LIFECYCLE(CQQueryFieldDef, K_FIELDDEF)
LIFECYCLE(CQQueryFilterNode, K_NODE)
LIFECYCLE(CQResultSet, K_RESULTSET)
LIFECYCLE(CQWorkSpaceMgr, K_WORKSPACE)

JNIEXPORT jint JNICALL Java_com_bravoria_clearquest_cqjni_CPUCount_getCPUCount(JNIEnv *env, jclass cls) {
    return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}

/* ---- session ---- */

static handle *logged_on(JNIEnv *env, jobject self) {
    handle *h = live(env, self);
    if (h != NULL && h->db == NULL) {
        throw_cq(env, "session is not logged on");
        return NULL;
    }
    return h;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_UserLogon(JNIEnv *env, jobject self,
        jstring user, jstring password, jstring dbname, jstring dbset) {
    handle *h = live(env, self);
    char u[MAX_TEXT], d[MAX_TEXT];
    if (h == NULL) return;
    copy_text(env, user, u);
    copy_text(env, dbname, d);
    if (u[0] == 0 || d[0] == 0) {
        throw_cq(env, "user and database are required");
        return;
    }
    if (h->db) sqlite3_close_v2(h->db);
    h->db = NULL;
    if (sqlite3_open_v2(d, &h->db, SQLITE_OPEN_READWRITE, NULL) != SQLITE_OK) {
        sqlite3_close_v2(h->db);
        h->db = NULL;
        throw_cq(env, "cannot open the database");
    }
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQClearQuest_SessionLogoff(JNIEnv *env, jobject self,
        jobject session, jlong resources) {
    handle *s;
    if (live(env, self) == NULL || (s = logged_on(env, session)) == NULL) return;
    sqlite3_close_v2(s->db);
    s->db = NULL;
}

static jobject new_result_set(JNIEnv *env, jobject self, handle *session, char *sql, handle *binds) {
    handle *rs;
    jobject obj = make_child(env, self, PKG "CQResultSet", &rs);
    if (obj == NULL) {
        free(sql);
        return NULL;
    }
    rs->session = session;
    rs->sql = sql;
    if (binds) {
        rs->nbinds = binds->nbinds;
        memcpy(rs->binds, binds->binds, sizeof(binds->binds));
    }
    return obj;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildResultSet(JNIEnv *env, jobject self,
        jobject queryDef) {
    handle *s = logged_on(env, self), *q, binds;
    char *sql;
    if (s == NULL || (q = live(env, queryDef)) == NULL) return NULL;
    if ((sql = build_sql(q->qd, &binds)) == NULL) {
        throw_cq(env, "invalid filter");
        return NULL;
    }
    return new_result_set(env, self, s, sql, &binds);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildSQLQuery(JNIEnv *env, jobject self,
        jstring sql) {
    handle *s = logged_on(env, self);
    const char *c;
    char *copy;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, sql, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, sql, c);
    return new_result_set(env, self, s, copy, NULL);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildQuery(JNIEnv *env, jobject self,
        jstring entity) {
    handle *q;
    jobject obj;
    if (logged_on(env, self) == NULL) return NULL;
    obj = make_child(env, self, PKG "CQQueryDef", &q);
    if (obj != NULL) {
        copy_text(env, entity, q->qd->entity);
    }
    return obj;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_GetWorkSpace(JNIEnv *env, jobject self) {
    handle *s = logged_on(env, self), *w;
    jobject obj;
    if (s == NULL) return NULL;
    obj = make_child(env, self, PKG "CQWorkSpaceMgr", &w);
    if (obj != NULL) w->session = s;
    return obj;
}

/* ---- workspace ---- */

static jobject saved_query(JNIEnv *env, jobject self, jstring path, const char *kind) {
    handle *w = live(env, self), *q;
    sqlite3_stmt *st = NULL;
    char p[MAX_TEXT];
    char *sql = NULL;
    jobject obj;
    if (w == NULL) return NULL;
    if (w->session->db == NULL) {
        throw_cq(env, "session is not logged on");
        return NULL;
    }
    copy_text(env, path, p);
    if (sqlite3_prepare_v2(w->session->db, "SELECT sql FROM cq_workspace WHERE path = ? AND kind = ?",
            -1, &st, NULL) == SQLITE_OK) {
        sqlite3_bind_text(st, 1, p, -1, SQLITE_TRANSIENT);
        sqlite3_bind_text(st, 2, kind, -1, SQLITE_STATIC);
        if (sqlite3_step(st) == SQLITE_ROW && sqlite3_column_text(st, 0) != NULL)
            sql = strdup((const char *) sqlite3_column_text(st, 0));
    }
    sqlite3_finalize(st);
    if (sql == NULL) {
        throw_cq(env, "no such workspace item");
        return NULL;
    }
    obj = make_child(env, self, PKG "CQQueryDef", &q);
    if (obj == NULL) {
        free(sql);
        return NULL;
    }
    q->qd->sql = sql;
    return obj;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQWorkSpaceMgr_GetQueryDef(JNIEnv *env, jobject self,
        jstring path) {
    return saved_query(env, self, path, "query");
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQWorkSpaceMgr_GetChartDef(JNIEnv *env, jobject self,
        jstring path) {
    return saved_query(env, self, path, "chart");
}

/* ---- query definition ---- */

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetSQL(JNIEnv *env, jobject self) {
    handle *q = live(env, self), binds;
    char *sql;
    jstring result;
    if (q == NULL) return NULL;
    if ((sql = build_sql(q->qd, &binds)) == NULL) {
        throw_cq(env, "invalid filter");
        return NULL;
    }
    result = (*env)->NewStringUTF(env, sql);
    free(sql);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetPrimaryEntityDefName(JNIEnv *env,
        jobject self) {
    handle *q = live(env, self);
    return q == NULL ? NULL : (*env)->NewStringUTF(env, q->qd->entity);
}

static int add_item(JNIEnv *env, querydef *qd, int parent, int isNode, long op) {
    if (qd->nitems >= MAX_ITEMS) {
        throw_cq(env, "too many filter items");
        return -1;
    }
    memset(&qd->items[qd->nitems], 0, sizeof(item));
    qd->items[qd->nitems].parent = parent;
    qd->items[qd->nitems].isNode = isNode;
    qd->items[qd->nitems].op = op;
    return qd->nitems++;
}

/* a filter node under parent (-1: the new top node of the query) */
static jobject new_node(JNIEnv *env, jobject self, querydef *qd, int parent, long op) {
    int index;
    if (op != 1 && op != 2) {
        throw_cq(env, "unknown bool operator");
        return NULL;
    }
    if ((index = add_item(env, qd, parent, 1, op)) < 0) return NULL;
    if (parent < 0) qd->top = index;
    return make_part(env, self, PKG "CQQueryFilterNode", qd, index);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_BuildFilterOperator(JNIEnv *env,
        jobject self, jlong op) {
    handle *q = live(env, self);
    return q == NULL ? NULL : new_node(env, self, q->qd, -1, op);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_CreateTopNode(JNIEnv *env, jobject self,
        jlong op) {
    handle *q = live(env, self);
    return q == NULL ? NULL : new_node(env, self, q->qd, -1, op);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFilterNode_BuildFilterOperator(JNIEnv *env,
        jobject self, jlong op) {
    handle *n = live(env, self);
    return n == NULL ? NULL : new_node(env, self, n->qd, n->index, op);
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFilterNode_BuildFilter(JNIEnv *env, jobject self,
        jstring fieldName, jlong op, jobjectArray values) {
    handle *n = live(env, self);
    item *c;
    int i, index, count;
    if (n == NULL) return;
    count = values == NULL ? 0 : (*env)->GetArrayLength(env, values);
    if (op < 1 || op > 14 || count > MAX_VALUES) {
        throw_cq(env, "unknown operator or too many values");
        return;
    }
    if ((index = add_item(env, n->qd, n->index, 0, op)) < 0) return;
    c = &n->qd->items[index];
    copy_text(env, fieldName, c->field);
    for (i = 0; i < count; i++) {
        copy_text(env, (jstring) (*env)->GetObjectArrayElement(env, values, i), c->values[i]);
    }
    c->nvalues = count;
}

/* ---- field definitions ---- */

static int field_index(querydef *qd, const char *name) {
    int i;
    for (i = 0; i < qd->nfields; i++) {
        if (strcmp(qd->fields[i].name, name) == 0) return i;
    }
    return -1;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_BuildQueryFieldDef(JNIEnv *env,
        jobject self, jstring name) {
    handle *q = live(env, self);
    char n[MAX_TEXT];
    int index;
    if (q == NULL) return NULL;
    copy_text(env, name, n);
    if ((index = field_index(q->qd, n)) < 0) {
        if (q->qd->nfields >= MAX_FIELDS) {
            throw_cq(env, "too many fields");
            return NULL;
        }
        index = q->qd->nfields++;
        memset(&q->qd->fields[index], 0, sizeof(field));
        strcpy(q->qd->fields[index].name, n);
        q->qd->fields[index].shown = 1;
    }
    return make_part(env, self, PKG "CQQueryFieldDef", q->qd, index);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetQueryFieldDefs(JNIEnv *env,
        jobject self) {
    handle *q = live(env, self);
    return q == NULL ? NULL : make_part(env, self, PKG "CQQueryFieldDefs", q->qd, 0);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDefs_ItemByName(JNIEnv *env, jobject self,
        jstring name) {
    handle *defs = live(env, self);
    char n[MAX_TEXT];
    int index;
    if (defs == NULL) return NULL;
    copy_text(env, name, n);
    if ((index = field_index(defs->qd, n)) < 0) {
        throw_cq(env, "no such field");
        return NULL;
    }
    return make_part(env, self, PKG "CQQueryFieldDef", defs->qd, index);
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetIsShown(JNIEnv *env, jobject self,
        jboolean shown) {
    handle *f = live(env, self);
    if (f != NULL) f->qd->fields[f->index].shown = shown ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetSortType(JNIEnv *env, jobject self,
        jlong type) {
    handle *f = live(env, self);
    if (f != NULL) f->qd->fields[f->index].sortType = type;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetSortOrder(JNIEnv *env, jobject self,
        jlong order) {
    handle *f = live(env, self);
    if (f != NULL) f->qd->fields[f->index].sortOrder = order;
}

/* ---- result set ---- */

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_Execute(JNIEnv *env, jobject self) {
    handle *rs = live(env, self);
    int i;
    if (rs == NULL) return;
    if (rs->session->db == NULL) {
        throw_cq(env, "session is not logged on");
        return;
    }
    if (rs->stmt) sqlite3_finalize(rs->stmt);
    rs->stmt = NULL;
    rs->rows = 0;
    rs->onRow = 0;
    if (sqlite3_prepare_v2(rs->session->db, rs->sql, -1, &rs->stmt, NULL) != SQLITE_OK) {
        throw_cq(env, sqlite3_errmsg(rs->session->db));
        return;
    }
    for (i = 0; i < rs->nbinds; i++) {
        sqlite3_bind_text(rs->stmt, i + 1, rs->binds[i], -1, SQLITE_STATIC);
    }
}

static handle *executed(JNIEnv *env, jobject self) {
    handle *rs = live(env, self);
    if (rs != NULL && rs->stmt == NULL) {
        throw_cq(env, "result set is not executed");
        return NULL;
    }
    return rs;
}

JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_MoveNext(JNIEnv *env, jobject self) {
    handle *rs = executed(env, self);
    int rc;
    if (rs == NULL) return 0;
    if (rs->maxRows > 0 && rs->rows >= rs->maxRows) {
        rs->onRow = 0;
        return 2;
    }
    rc = sqlite3_step(rs->stmt);
    if (rc == SQLITE_ROW) {
        rs->rows++;
        rs->onRow = 1;
        return 1;
    }
    rs->onRow = 0;
    if (rc == SQLITE_DONE) return 2;
    throw_cq(env, sqlite3_errmsg(rs->session->db));
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetNumberOfColumns(JNIEnv *env,
        jobject self) {
    handle *rs = executed(env, self);
    return rs == NULL ? 0 : sqlite3_column_count(rs->stmt);
}

/* the 0-based column of a 1-based column number, or -1 with CQException thrown */
static int column(JNIEnv *env, handle *rs, jlong number, int needRow) {
    if (number < 1 || number > sqlite3_column_count(rs->stmt)) {
        throw_cq(env, "no such column");
        return -1;
    }
    if (needRow && !rs->onRow) {
        throw_cq(env, "no current row");
        return -1;
    }
    return (int) number - 1;
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnLabel(JNIEnv *env, jobject self,
        jlong number) {
    handle *rs = executed(env, self);
    int c;
    if (rs == NULL || (c = column(env, rs, number, 0)) < 0) return NULL;
    return (*env)->NewStringUTF(env, sqlite3_column_name(rs->stmt, c));
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnValue(JNIEnv *env, jobject self,
        jlong number) {
    handle *rs = executed(env, self);
    const unsigned char *text;
    int c;
    if (rs == NULL || (c = column(env, rs, number, 1)) < 0) return NULL;
    text = sqlite3_column_text(rs->stmt, c);
    return (*env)->NewStringUTF(env, text == NULL ? "" : (const char *) text);
}

JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnType(JNIEnv *env, jobject self,
        jlong number) {
    handle *rs = executed(env, self);
    int c;
    if (rs == NULL || (c = column(env, rs, number, 1)) < 0) return 0;
    return sqlite3_column_type(rs->stmt, c);
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_SetMaxResultSetRows(JNIEnv *env,
        jobject self, jlong count) {
    handle *rs = live(env, self);
    if (rs != NULL) rs->maxRows = count;
}
