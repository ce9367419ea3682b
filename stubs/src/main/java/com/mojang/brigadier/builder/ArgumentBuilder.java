// Stand-in for Brigadier's ArgumentBuilder: here each builder is itself a node of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /**
     * The first child that the source may use and that takes the word, or null.
     */
    public ArgumentBuilder<S, ?> findArgument(String word, S source, Map<String, Object> parsedArguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> argument : arguments) {
            if (argument.requirement.test(source) && argument.parse(word, parsedArguments)) {
                return argument;
            }
        }
        return null;
    }

    public Command<S> getCommand() {
        return command;
    }

    @SuppressWarnings("unchecked")
    private T getThis() {
        return (T) this;
    }

    /**
     * Whether this node takes the word; an argument node puts the parsed value into the map.
     */
    public abstract boolean parse(String word, Map<String, Object> parsedArguments) throws CommandSyntaxException;
}
