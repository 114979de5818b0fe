/*
 * Wraps a list of parsed command-line options and answers questions about them by name, such as
 * whether an archive, a database or a collection is targeted and which one was named. Lookups scan
 * the list in order and use the first option whose name matches. toMap and fromMap carry the list
 * inside a map that also holds a version entry.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import t3.utils.ToolOption;

/**
 * Utility class to access commandline options.
 */
public class ToolOptions {

    protected final List<ToolOption> options = new ArrayList<>();

    public ToolOptions(Collection<ToolOption> parsedOptions) {
        // A null collection leaves the list empty; otherwise each option is copied, so later
        // changes to the caller's objects do not reach this list.
        if(parsedOptions == null) return;

        for (ToolOption option : parsedOptions) {
            options.add(new ToolOption(option));
        }
    }

    public List<ToolOption> getOptions() {
        // A new list is returned, but it holds the same ToolOption objects.
        return new ArrayList<>(options);
    }

    public void addAll(Collection<ToolOption> options) {
        this.options.addAll(options);
    }

    public void add(ToolOption option) {
        options.add(option);
    }

    public boolean isArchive() {
        return hasOption("--archive");
    }

    public boolean isCollection() {
        return hasOption("--collection");
    }
    public boolean isDatabase() {
        return hasOption("--db") && !isCollection() ;
    }
    /**
     * Any invocation without --db counts as server-wide, even if --collection is given.
     */
    public boolean isServer() { return !hasOption("--db");  }

    public String getCollection() {
        return getArgumentOf("--collection").orElse(null);
    }
    public String getDatabase() {
        return getArgumentOf("--db").orElse(null);
    }

    public boolean isStopOnError() {
        return hasOption("--stopOnError");
    }

    protected boolean hasOption(String name) {
        return options.stream()
                .map(ToolOption::getName)
                .anyMatch(name::equals);
    }

    /**
     * Empty when the option is absent, and also when the first matching option has a null
     * argument.
     */
    private Optional<String> getArgumentOf(String name) {
        return getOption(name).map(ToolOption::getArgument);
    }

    public Optional<ToolOption> getOption(String name) {
        return options.stream()
                .filter(t -> name.equals(t.getName()))
                .findFirst();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ToolOptions) {
            // Order matters, since the two lists are compared element by element.
            return Objects.equals(options, ((ToolOptions) obj).options);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(options);
    }

    public Map<String, Object> toMap() {

        Map<String, Object> props = new HashMap<>();
        props.put("version", "1.0");
        props.put("options", options);
        return props;
    }

    public static ToolOptions fromMap(Map<String, Object> props) {

        // A missing options key gives null, which the constructor turns into an empty list; the
        // options are copied again on the way in.
        return new ToolOptions((List<ToolOption>) props.get("options"));
    }
}
