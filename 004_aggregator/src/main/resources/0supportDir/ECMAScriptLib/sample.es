// The default script of processViaECMAScript. It runs with "agent" (the module) and "product"
// (its input); the product it returns goes on. This one marks the product with the agent's id.
product.setProperty("processedBy", agent.getId());
return product;
