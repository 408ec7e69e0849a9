// Stand-in for Realm Java (io.realm.RealmQuery): not the real library. Filters the in-memory objects by
// reading their fields through reflection; conditions join left to right (and() by default, or() on request).
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final List<E> source;
    private Predicate<E> condition = e -> true;
    private boolean negateNext;
    private boolean orNext;
    private Comparator<E> order;
    private long limit = Long.MAX_VALUE;

    RealmQuery(List<E> source) {
        this.source = source;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Predicate<E> p = e -> test.test(Realm.get(e, fieldName));
        if (negateNext) {
            p = p.negate();
        }
        condition = orNext ? condition.or(p) : condition.and(p);
        negateNext = false;
        orNext = false;
        return this;
    }

    private static String text(Object value, Case casing) {
        return value == null ? null : casing == Case.INSENSITIVE ? value.toString().toLowerCase(Locale.ROOT) : value.toString();
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // A null value throws NullPointerException when the query runs, whereas Realm matches
        // objects whose field is null.
        return add(fieldName, v -> value.equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, v -> text(value, casing).equals(text(v, casing)));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, java.util.Arrays.asList(values)::contains);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, java.util.Arrays.asList(values)::contains);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> ((Number) v).longValue() > value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> ((Number) v).longValue() < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && v.toString().contains(value));
    }

    public RealmQuery<E> like(String fieldName, String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '?' ? "." : c == '*' ? ".*" : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return add(fieldName, v -> v != null && v.toString().matches(regex.toString()));
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> c = Comparator.comparing(e -> (Comparable) Realm.get(e, fieldName));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /**
     * There is no check here, where Realm throws IllegalArgumentException for a limit below 1;
     * here 0 gives no results, and a negative limit makes each read of the results throw.
     */
    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this::find);
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E e : source) {
            if (condition.test(e)) {
                found.add(e);
            }
        }
        if (order != null) {
            Collections.sort(found, order);
        }
        return found.subList(0, (int) Math.min(limit, found.size()));
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
