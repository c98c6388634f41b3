/* Stand-in for Vault's economy service and the provider behind it: money kept per player name. */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public String getName() {
        return "StandInEconomy";
    }

    public double getBalance(String player) {
        return balances.getOrDefault(player, 0.0);
    }

    public void setBalance(String player, double amount) {
        balances.put(player, amount);
    }

    public boolean withdrawPlayer(String player, double amount) {
        if (getBalance(player) < amount) {
            return false;
        }
        setBalance(player, getBalance(player) - amount);
        return true;
    }
}
