// Stand-in for io.realm (the served library needs an Android-only native library): base class of
// the stored models, serializable so the store can be written to a file.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
