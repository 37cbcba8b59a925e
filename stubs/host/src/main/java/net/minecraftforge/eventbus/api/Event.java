// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: the base type of everything posted on an IEventBus.
package net.minecraftforge.eventbus.api;

/**
 * Forge's Event also tracks cancellation and a result; this one keeps neither.
 */
public class Event {
}
