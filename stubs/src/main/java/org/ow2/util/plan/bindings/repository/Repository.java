// Replaces the OW2 deployment plan binding of a repository.
package org.ow2.util.plan.bindings.repository;

/**
 * A repository: its id, its kind and its URL.
 */
public class Repository {

    private String id;

    private RepositoryKind type;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public RepositoryKind getType() {
        return type;
    }

    public void setType(final RepositoryKind type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Repository[id=" + id + ", type=" + type + ", url=" + url + "]";
    }
}
