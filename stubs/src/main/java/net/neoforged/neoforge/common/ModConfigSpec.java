// Stand-in for NeoForge's ModConfigSpec (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A TOML config: its values with defaults, ranges and comments. load() writes the defaults to a
 * missing file, then reads each value; a missing, wrongly typed or out-of-range value keeps its
 * default.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + file.getParent(), e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
            // An existing file is read as it is, so values added to the spec later are never
            // written into it, whereas NeoForge corrects and saves the file.
            if (Files.exists(file)) {
                config.load();
            } else {
                sectionComments.forEach(config::setComment);
                for (ConfigValue<?> value : values) {
                    config.set(value.path, value.defaultValue);
                    if (value.comment != null) {
                        config.setComment(value.path, value.comment);
                    }
                }
                config.save();
            }
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                // A rejected value is only logged and its default used, and a missing one passes
                // without a warning, whereas NeoForge writes corrected values back to the file.
                if (!value.accept(raw) && raw != null) {
                    LOGGER.warn("Incorrect value {} for {} in {}, using the default {}", raw,
                            String.join(".", value.path), file.getFileName(), value.defaultValue);
                }
            }
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The loaded value, or the default before a load or when the file's value was rejected. */
        public T get() {
            // Before load this returns the default, whereas NeoForge throws IllegalStateException
            // when a value is read before its config loads.
            return value != null ? value : defaultValue;
        }

        /** Takes the file's value if it is valid; otherwise keeps the default and returns false. */
        boolean accept(Object raw) {
            value = convert(raw);
            return value != null;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) {
                return null;
            }
            long number = ((Number) raw).longValue();
            return number >= min && number <= max ? (int) number : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number number)) {
                return null;
            }
            double value = number.doubleValue();
            return value >= min && value <= max ? value : null;
        }
    }
}
