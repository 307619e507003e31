package de.zenlatro.core.helper;

/**
 * Receives the protocol of a send operation; the beA code hands it on without calling it.
 */
public interface IProtokollHandler
{
}//interface
