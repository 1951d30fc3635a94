package br.usp.ime.liamf.ontology.merge;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/*
 * A merged ontology paired with the manager that holds it, so that it can be saved.
 */
public class PairOntolgyManager
{

	private OWLOntology ontology;

	private OWLOntologyManager manager;

	/**
	 * Keeps both references as given with no null check, so either getter may return null.
	 */
	public PairOntolgyManager(OWLOntology ontology, OWLOntologyManager manager)
	{
		this.ontology = ontology;
		this.manager = manager;
	}

	public OWLOntology getOntology()
	{
		return this.ontology;
	}

	public OWLOntologyManager getManager()
	{
		return this.manager;
	}

}
