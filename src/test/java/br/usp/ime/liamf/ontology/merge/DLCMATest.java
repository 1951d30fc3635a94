/*
 * Tests DLCMA's merging of ranked axiom sets on a bird example where the first set (penguins do
 * not fly) conflicts with the second (penguins are birds, birds fly, tweety is a penguin). The
 * fields build these axioms once per test instance. The tests check the classic and new merge
 * alternatives, the consistency check on a union of two sets, the power set, and the files that
 * main writes under inputs.
 */
package br.usp.ime.liamf.ontology.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;

public class DLCMATest
{

	private static final String NS = "http://example.org/birds#";

	private OWLDataFactory factory = OWLManager.getOWLDataFactory();

	private OWLClass bird = this.factory.getOWLClass(IRI.create(NS + "Bird"));

	private OWLClass flies = this.factory.getOWLClass(IRI.create(NS + "Flies"));

	private OWLClass penguin = this.factory.getOWLClass(IRI.create(NS + "Penguin"));

	private OWLAxiom penguinsDoNotFly = this.factory.getOWLSubClassOfAxiom(this.penguin, this.factory.getOWLObjectComplementOf(this.flies));

	private Set<OWLAxiom> high = new HashSet<OWLAxiom>(Arrays.asList(this.penguinsDoNotFly));

	/**
	 * The assertion about tweety is what makes the union inconsistent: without an individual,
	 * Penguin would only be unsatisfiable and the ontology would stay consistent.
	 */
	private Set<OWLAxiom> low = new HashSet<OWLAxiom>(Arrays.asList(this.factory.getOWLSubClassOfAxiom(this.penguin, this.bird), this.factory.getOWLSubClassOfAxiom(this.bird, this.flies), this.factory.getOWLClassAssertionAxiom(this.penguin, this.factory.getOWLNamedIndividual(IRI.create(NS + "tweety")))));

	private IRI result = IRI.create("http://merge.example/result.owl");

	@Test
	public void classicCMAKeepsTheHighStratumAndEachLargestConsistentPartOfTheLow() throws Exception
	{
		Set<PairOntolgyManager> results = new DLCMA().mergeOntologiesUsingClassicCMA(Arrays.asList(this.high, this.low), this.result);
		// Dropping any one of the three low axioms removes the conflict, so there are three
		// largest consistent parts of two axioms each; adding the high axiom gives 3 alternatives
		// of 3 axioms.
		assertEquals(3, results.size());
		Set<Set<OWLAxiom>> alternatives = new HashSet<Set<OWLAxiom>>();
		for (PairOntolgyManager pair : results)
		{
			Set<OWLAxiom> axioms = pair.getOntology().getAxioms();
			assertEquals(3, axioms.size());
			assertTrue(axioms.contains(this.penguinsDoNotFly));
			alternatives.add(axioms);
		}
		// Collecting into a set shows the three alternatives differ from each other.
		assertEquals(3, alternatives.size());
	}

	@Test
	public void newCMAAddsTheAlternativesOfTheSwappedOrder() throws Exception
	{
		Set<PairOntolgyManager> results = new DLCMA().mergeOntologiesUsingNewCMA(Arrays.asList(this.high, this.low), this.result);
		List<Set<OWLAxiom>> alternatives = new ArrayList<Set<OWLAxiom>>();
		for (PairOntolgyManager pair : results)
		{
			alternatives.add(pair.getOntology().getAxioms());
		}
		// The three classic alternatives plus one more; the test expects the whole low set to be
		// among them.
		assertEquals(4, alternatives.size());
		assertTrue(alternatives.contains(this.low));
		OWLAxiom fliersAreBirds = this.factory.getOWLSubClassOfAxiom(this.flies, this.bird);
		// Flies subclass of Bird conflicts with nothing, so every alternative of the three-stratum
		// merge is expected to keep it.
		for (PairOntolgyManager pair : new DLCMA().mergeOntologiesUsingNewCMA(Arrays.asList(this.high, this.low, Collections.singleton(fliersAreBirds)), this.result))
		{
			assertTrue(pair.getOntology().getAxioms().contains(fliersAreBirds));
		}
	}

	@Test
	public void isConsistentJudgesTheUnion() throws Exception
	{
		DLCMA cma = new DLCMA();
		// The low set alone is consistent when the second set is empty.
		assertTrue(cma.isConsistent(this.low, new HashSet<OWLAxiom>(), OWLManager.createOWLOntologyManager()));
		assertFalse(cma.isConsistent(this.low, this.high, OWLManager.createOWLOntologyManager()));
	}

	@Test
	public void powerSetHoldsEverySubset()
	{
		Set<Set<OWLAxiom>> subsets = new DLCMA().powerSet(this.low);
		// Three axioms give 2^3 = 8 subsets, from the empty set to the full set.
		assertEquals(8, subsets.size());
		assertTrue(subsets.contains(new HashSet<OWLAxiom>()));
		assertTrue(subsets.contains(this.low));
	}

	@Test
	public void mainSavesEachAlternativeOfTheBirds() throws Exception
	{
		// Old result files are deleted first so that the files found afterwards come only from
		// this run of main.
		for (File old : new File("inputs").listFiles((dir, name) -> name.startsWith("result-birds-")))
		{
			old.delete();
		}
		DLCMA.main(new String[0]);
		File[] saved = new File("inputs").listFiles((dir, name) -> name.startsWith("result-birds-"));
		assertTrue(saved.length > 1);
		for (File file : saved)
		{
			// Each saved file is loaded back, and each one must keep the high-ranked axiom.
			OWLOntology ontology = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(file);
			assertTrue(ontology.containsAxiom(this.penguinsDoNotFly));
		}
	}

}
