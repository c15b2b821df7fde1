// Stand-in for okhttputils' POST form builder: collects url, headers, tag, id, text fields and files
// for one multipart/form-data POST.
package com.zhy.http.okhttp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PostFormBuilder {
    String url;
    Object tag;
    int id;
    final List<String[]> headers = new ArrayList<String[]>();
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final List<FilePart> files = new ArrayList<FilePart>();

    PostFormBuilder() {
    }

    public PostFormBuilder id(int id) {
        this.id = id;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder addHeader(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    /** Adds a text field {@code key}. */
    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    /** Adds a file part: form field {@code name}, sent with the file name {@code filename}. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FilePart(name, filename, file));
        return this;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    static final class FilePart {
        final String name;
        final String filename;
        final File file;

        FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
